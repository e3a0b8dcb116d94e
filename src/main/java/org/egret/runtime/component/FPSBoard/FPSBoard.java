/*
 * Shows a translucent on-screen panel with frame rate, draw-call count, runtime version and queued
 * log lines, held as one static instance. init builds it, update feeds frame stats and flushes
 * pending logs, onNativeRenderInitialized recolors the panel, sendFpsLog queues a line, and
 * cleanup removes it. Every static entry point other than init dereferences the instance, so those
 * calls must come between init and cleanup. View changes are posted to the UI thread, and update
 * also fires a one-time game-start callback whether or not the panel is enabled.
 */
package org.egret.runtime.component.FPSBoard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.egret.runtime.component.externalInterface.ExternalInterface;

public class FPSBoard {
    private static final int FpsThreshold = 58;       // FPS达到该阈值显示白色
    /**
     * The single instance, null before init and after cleanup.
     */
    private static FPSBoard fpsBoard = null;
    /**
     * Set by the first update with a positive JS frame rate so the game-start callback fires once;
     * cleanup clears it so a later session fires it again.
     */
    private static boolean gameStarted = false;
    private boolean enabled = false;
    private TextView fpsTextView = null;
    private TextView versionTextView = null;
    private FrameLayout parentView = null;

    private int currentFps = 0;
    private int currentJsFps = 0;
    private int currentDrawcall = 0;
    private FpsLogView fpsLogView;

    static public native String getRuntimeVersion();

    /**
     * Shared with FpsLogView for its log rows; textSize is rewritten by the small-screen layout
     * and keeps that value for boards built later.
     */
    static int backgroundAlpha = 0x40;
    static float textSize = 20;

    /**
     * Both text views are attached to the parent even for a disabled board, in which case they
     * stay empty and unstyled.
     */
    private FPSBoard(Context context, FrameLayout parent) {
        fpsTextView = new TextView(context);
        versionTextView = new TextView(context);
        parent.addView(fpsTextView);
        parent.addView(versionTextView);
    }

    private FPSBoard(Context context, FrameLayout parent, String version, String type, boolean isOpen) {
        this(context, parent);
        enabled = isOpen;
        // A disabled board keeps parentView and fpsLogView null, so removeFromSuperView removes
        // nothing, and update, onNativeRenderInitialized and sendFpsLog skip it through enabled.
        if(!enabled){
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = 250;
        int textHeight = 25;
        // Screens under 750 pixels tall scale the panel: a 720-pixel height gives rows of 24,
        // width 240 and text size 19.2. Taller screens use rows of 25 and width 250.
        if (750 > height) {
            textHeight = height / 30;
            width = textHeight * 10;
            textSize = textHeight * 0.8f;
        }
        String text = "[ " + version + " ]";
        if (type.length() > 0) {
            text += "[ " + type + " ]";
        }
        // The stats view is two rows tall at the top, the version row sits at twice the row
        // height, and the log column starts at three rows.
        FrameLayout.LayoutParams fpsParams = new FrameLayout.LayoutParams(width, textHeight * 2);
        fpsTextView.setLayoutParams(fpsParams);
        fpsTextView.setBackgroundColor(Color.RED);
        fpsTextView.getBackground().setAlpha(backgroundAlpha);
        fpsTextView.setText("FPS: 0\nDraw: 0");
        fpsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        fpsTextView.setGravity(Gravity.CENTER_VERTICAL);
        fpsTextView.setPadding(5, 0, 0, 0);

        FrameLayout.LayoutParams versionParams = new FrameLayout.LayoutParams(width, textHeight);
        versionTextView.setLayoutParams(versionParams);
        versionTextView.setY(textHeight * 2);
        versionTextView.setBackgroundColor(Color.RED);
        versionTextView.getBackground().setAlpha(backgroundAlpha);
        versionTextView.setText(text);
        versionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        versionTextView.setGravity(Gravity.CENTER_VERTICAL);
        versionTextView.setPadding(5, 0, 0, 0);

        fpsTextView.setTextColor(Color.WHITE);
        versionTextView.setTextColor(Color.WHITE);

        fpsLogView = new FpsLogView(context);
        FrameLayout.LayoutParams logParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fpsLogView.setLayoutParams(logParams);
        fpsLogView.setY(textHeight * 3);
        fpsLogView.setPadding(5, 0, 0, 0);

        // Bringing each view to the front keeps the panel above children the parent already holds.
        parentView = parent;
        parentView.bringChildToFront(fpsTextView);
        parentView.bringChildToFront(versionTextView);
        parentView.addView(fpsLogView);
        parentView.bringChildToFront(fpsLogView);
    }

    private void removeFromSuperView() {
        if (parentView != null) {
            parentView.removeView(fpsTextView);
            parentView.removeView(versionTextView);
            parentView.removeView(fpsLogView);
        }
    }

    /**
     * Posted to the fps view so text changes run on the UI thread; the text is rebuilt only when a
     * value changed, but the view is brought to front on every call.
     */
    private void updateFPS(final int fps, final int jsFPS, final int drawcall) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (currentDrawcall != drawcall || currentFps != fps || currentJsFps != jsFPS) {
                    currentFps = fps;
                    currentJsFps = jsFPS;
                    currentDrawcall = drawcall;
                    String fpsText = "";
                    int color = Color.WHITE;

                    // White at 58 or more, yellow when the render rate beats the JS rate,
                    // otherwise a fixed ARGB color. For example, 60/60 is white, 40/30 is yellow
                    // and 30/30 takes the third color.
                    if (currentFps >= FpsThreshold) {
                        color = Color.WHITE;
                    } else if (currentFps > currentJsFps) {
                        color = Color.YELLOW;
                    } else {
                        color = 0xffff8800;
                    }

                    // A negative render rate drops the FPS prefix, leaving only the JS rate and
                    // the draw count.
                    if(fps >= 0) {
                        fpsText = "FPS: " + currentFps + " / ";
                    }

                    fpsText = fpsText + currentJsFps + "\nDraw: " + drawcall;
                    fpsTextView.setText(fpsText);
                    fpsTextView.setTextColor(color);
                }
                fpsTextView.bringToFront();
            }
        };

        fpsTextView.post(runnable);
    }

    /**
     * Replaces any earlier instance without removing its views.
     */
    public static void init(boolean isOpen, Context context, FrameLayout parent, String type) {
        String version = getRuntimeVersion();
        fpsBoard = new FPSBoard(context, parent, version, type, isOpen);
    }

    public static void cleanup() {
        fpsBoard.removeFromSuperView();
        fpsBoard = null;
        gameStarted = false;
    }

    /**
     * The game-start check runs before the enabled check, so the callback fires with the render
     * rate as a string even when the panel is hidden.
     */
    public static void update(int fps, int jsFPS, int drawcall) {
        if (jsFPS > 0 && !gameStarted) {
            gameStarted = true;
            ExternalInterface.callNativeFunction("@egretGameStarted", "" + fps);
        }
        if(fpsBoard.enabled) {
            fpsBoard.updateFPS(fps, jsFPS, drawcall);
            // Flushes lines queued by sendFpsLog, so logs appear only as often as frame stats
            // arrive.
            fpsBoard.fpsLogView.showLog();
        }
    }

    /**
     * Alpha is reapplied after each recolor because an opaque color such as green would otherwise
     * replace the translucent background.
     */
    private void setBackgroundColor(final int color) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                fpsTextView.setBackgroundColor(color);
                versionTextView.setBackgroundColor(color);
                fpsTextView.getBackground().setAlpha(backgroundAlpha);
                versionTextView.getBackground().setAlpha(backgroundAlpha);
                fpsTextView.setTextColor(Color.WHITE);
                versionTextView.setTextColor(Color.WHITE);
            }
        };
        parentView.post(runnable);
    }

    public static void onNativeRenderInitialized() {
        if (fpsBoard.enabled) {
            fpsBoard.setBackgroundColor(Color.GREEN);
        }
    }

    /**
     * Null messages are dropped by the log view; others wait for the next update to be shown.
     */
    public static void sendFpsLog(String logInfo, int logType) {
        if(fpsBoard.enabled) {
            fpsBoard.fpsLogView.postLog(logInfo, logType);
        }
    }
}
