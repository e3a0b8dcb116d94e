/*
 * Checks the launcher end to end through the views and through the EgretEngine log lines: layer
 * order and board text, pause and resume with immersive flags, touch forwarding, exit cleanup,
 * cache cleaning, console rows, message routing and the runtime version.
 */
package org.egret.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.egret.runtime.component.FPSBoard.FPSBoard;
import org.egret.runtime.component.device.MemoryUsageInfo;
import org.egret.runtime.component.device.NetworkStateListener;
import org.egret.runtime.component.externalInterface.ExternalInterface;
import org.egret.runtime.component.inputBox.CustomEdittextLayout;
import org.egret.runtime.core.GLView;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class NativePlayerTest extends LauncherTestCase {
    @Test
    public void startShowsTheGameLayersAndTheBoardRowsWhenAsked() {
        // A board type and no fpsBoard extra, so the launcher's default keeps the board on.
        start("egret.fpsBoardType", "webgl");
        assertTrue(nativeRoot().getChildAt(0) instanceof GLView);
        assertTrue(nativeRoot().getChildAt(1) instanceof CustomEdittextLayout);
        assertEquals("FPS: 0\nDraw: 0", text(nativeRoot().getChildAt(2)));
        assertEquals("[ engine stand-in 1.0 ][ webgl ]", text(nativeRoot().getChildAt(3)));
        // Finished before the second start, which builds a fresh activity.
        controller.get().finish();

        // The extra overrides the launcher's default of "true", so both board rows are empty.
        start("egret.fpsBoard", "false");
        assertEquals("", text(nativeRoot().getChildAt(2)));
        assertEquals("", text(nativeRoot().getChildAt(3)));
    }

    @Test
    public void pauseAndResumeReachTheEngineAndResumeHidesTheSystemBars() {
        start("egret.immersiveMode", "true");
        View decorView = controller.get().getWindow().getDecorView();
        // Clearing the flags first shows that resume sets them again.
        decorView.setSystemUiVisibility(0);
        controller.pause().resume();
        List<String> calls = engineCalls();
        // Only the last two calls are checked; the calls from startup come before them.
        assertEquals(Arrays.asList("onPause()", "onResume()"), calls.subList(calls.size() - 2, calls.size()));
        int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        assertEquals(flags, decorView.getSystemUiVisibility() & flags);
    }

    @Test
    public void touchesReachTheEngineAndCloseTheKeyboard() {
        ExampleLauncherActivity activity = start();
        EditText input = new EditText(activity);
        ((ViewGroup) nativeRoot().getChildAt(1)).addView(input);
        assertTrue(input.requestFocus());
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(input, 0);
        // An ACTION_DOWN gives action index 0 and pointer id 0, so GLView sends a single call
        // whose action is 0.
        nativeRoot().getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        assertTrue(engineCalls().contains("onTouch(0, 10.0, 20.0, 0)"));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void exitRemovesTheBoardAndReleasesTheListeners() {
        ExampleLauncherActivity activity = start();
        ViewGroup root = nativeRoot();
        controller.get().finish();
        // After finish the native root has no children left.
        assertEquals(0, root.getChildCount());
        assertTrue(engineCalls().contains("onExit()"));
        assertEquals(-1, NetworkStateListener.networkState());
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // The memory listener was released at exit, so a trim call no longer marks memory as low.
        assertFalse(MemoryUsageInfo.lowMemory());
    }

    @Test
    public void cleanGameCacheEmptiesTheFolderTheEngineIsToldOf() throws IOException {
        start();
        String told = "setOption(egret.gameCachePath, ";
        String path = null;
        for (String call : engineCalls()) {
            if (call.startsWith(told)) {
                // The path is read from the setOption log line by cutting off the prefix and the
                // closing parenthesis.
                path = call.substring(told.length(), call.length() - 1);
            }
        }
        File cache = new File(path);
        assertTrue(new File(cache, "game/res").mkdirs());
        assertTrue(new File(cache, "game/main.js").createNewFile());
        player().cleanGameCache();
        // The cache folder is kept; only its files and subfolders are deleted.
        assertEquals(0, cache.list().length);
    }

    @Test
    public void jsConsoleRowsShowOnTheGivenLayout() {
        start();
        FrameLayout console = new FrameLayout(controller.get());
        controller.get().addContentView(console, new FrameLayout.LayoutParams(-1, -1));
        player().initJsConsole(console);
        FPSBoard.sendFpsLog("warn", 1);
        // Four messages are sent but three rows are expected; the null-level message gets no row.
        FPSBoard.sendFpsLog(null, 0);
        FPSBoard.sendFpsLog("error", 2);
        FPSBoard.sendFpsLog("info", 0);
        FPSBoard.update(60, 60, 1);
        // Lets the board's posted UI work run before the rows are read.
        idle();
        ViewGroup rows = logRows(console);
        assertEquals(3, rows.getChildCount());
        assertEquals("warn", text(rows.getChildAt(0)));
        assertEquals(Color.YELLOW, ((TextView) rows.getChildAt(0)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) rows.getChildAt(1)).getCurrentTextColor());
        assertEquals("info", text(rows.getChildAt(2)));
    }

    @Test
    public void messagesReachTheirReceiversAndTheEngine() {
        start();
        List<String> received = new ArrayList<>();
        // A method reference serves as the INativeInterface receiver.
        player().setRuntimeInterface("toLauncher", received::add);
        ExternalInterface.callNativeFunction("toLauncher", "hello");
        // No receiver is registered under this name, so the message is dropped and received keeps
        // one entry.
        ExternalInterface.callNativeFunction("nobody", "lost");
        assertEquals(Arrays.asList("hello"), received);

        FPSBoard.update(30, 0, 1);
        FPSBoard.update(40, 20, 1);
        FPSBoard.update(50, 30, 1);
        List<String> started = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ExampleLauncherActivity.TAG)) {
            started.add(item.msg);
        }
        // Three updates, yet the launcher's receiver is expected to log exactly once, with the
        // value 40.
        assertEquals(Arrays.asList("game started at 40 fps"), started);

        player().callEgretInterface("toGame", "{\"level\":2}");
        // The engine's log line repeats the name and the JSON data unchanged.
        assertTrue(engineCalls().contains("callEgretInterface(toGame, {\"level\":2})"));
    }

    @Test
    public void runtimeVersionsComeFromTheEngine() {
        start();
        assertArrayEquals(new String[]{"engine stand-in 1.0"}, player().getRuntimeVersions());
    }
}
