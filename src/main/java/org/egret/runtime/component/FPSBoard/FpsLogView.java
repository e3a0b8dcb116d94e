/*
 * Shows log lines as a vertical column of translucent text rows under the FPS panel. postLog
 * queues a message. showLog, called on each frame-stats update, turns every queued message into a
 * time-stamped row, empties the queue and then trims rows. Trimming drops the oldest rows while
 * the newest one reaches past the screen height minus the navigation bar. When a positive delay is
 * set, it also removes rows older than that delay once the delay has passed. The queue is only
 * touched inside runnables posted to this view, so it is read and written on the UI thread.
 */
package org.egret.runtime.component.FPSBoard;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayDeque;

import org.egret.runtime.core.JNIShell;

class FpsLogView extends LinearLayout {
    private ArrayDeque<LogInfo> _logTextArray = new ArrayDeque<LogInfo>();
    /**
     * Row lifetime in milliseconds. The egret.fpsLogTime option gives it in seconds, so 5 becomes
     * 5000, while zero or a negative value is kept as is and turns off timed removal. A
     * non-numeric option makes Long.valueOf throw from the constructor.
     */
    private long _logDelayedTime = 30 * 1000;// 30s

    public FpsLogView(Context context) {
        super(context);
        String time = JNIShell.getOption("egret.fpsLogTime");
        if (time != null) {
            _logDelayedTime = Long.valueOf(time);
            if (_logDelayedTime > 0) {
                _logDelayedTime *= 1000;
            }
        }
        this.setOrientation(VERTICAL);
    }

    public void postLog(final String logInfo, final int logType) {
        this.post(new Runnable() {
            @Override
            public void run() {
                if (logInfo != null) {
                    _logTextArray.addLast(new LogInfo(logInfo, logType));
                }
            }
        });

    }

    public void showLog() {
        this.post(new Runnable() {
            @Override
            public void run() {
                if (!_logTextArray.isEmpty()) {
                    // One timestamp is shared by every row of this batch and stored as the view
                    // tag that removeTimeoutChildren compares against.
                    Long currentTime = System.currentTimeMillis();
                    for (LogInfo log : _logTextArray) {
                        TextView logView = createLogTextView(log.getInfo());
                        logView.setTag(currentTime);
                        logView.setBackgroundColor(Color.BLACK);
                        logView.setAlpha(0.5f);
                        FpsLogView.this.addView(logView);
                        // Warnings are yellow and errors red; other types keep the TextView
                        // default text color.
                        switch (log.getType()) {
                            case LogInfo.TYPE_WARN:
                                logView.setTextColor(Color.YELLOW);
                                break;
                            case LogInfo.TYPE_ERROR:
                                logView.setTextColor(Color.RED);
                                break;
                        }
                    }
                    _logTextArray.clear();
                    // Trimming is posted so it runs after the new rows are laid out and their
                    // bottoms are known.
                    FpsLogView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            removeUselessChildren();
                        }
                    });
                    if (_logDelayedTime > 0) {
                        FpsLogView.this.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                removeTimeoutChildren();
                            }
                        }, _logDelayedTime);
                    }
                }
            }
        });

    }

    private int getNavigationBarHeight() {
        int result = 0;
        Context context = FpsLogView.this.getContext();
        // Only checks that the config_showNavigationBar resource exists, not its value, so the bar
        // height is subtracted whenever that identifier is defined.
        if(context.getResources().getIdentifier("config_showNavigationBar", "bool", "android") != 0){
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void removeUselessChildren() {
        int count = this.getChildCount();
        // At least one row is always kept. Each pass removes the oldest row and reposts itself, so
        // the next check sees the layout after that removal.
        if (count > 1) {
            View lastView = this.getChildAt(count - 1);
            int bottom = lastView.getBottom();
            int height = getContext().getResources().getDisplayMetrics().heightPixels;
            int navigationBarHeight = getNavigationBarHeight();
            
            if (bottom > (height - navigationBarHeight)) {
                this.removeViewAt(0);
                FpsLogView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        removeUselessChildren();
                    }
                });
            }
        }
    }

    private void removeTimeoutChildren() {
        ArrayDeque<View> removeViews = new ArrayDeque<View>();
        long currentTime = System.currentTimeMillis();
        int count = this.getChildCount();
        // Rows are collected first and removed afterwards so removals don't shift indices during
        // the scan. A row stamped at t goes at a check made at t plus the delay or later, while
        // rows from later batches wait for their own timer.
        for (int i = 0; i < count; i++) {
            View view = this.getChildAt(i);
            Long tag = (Long) view.getTag();
            if (tag != null) {
                long timeout = currentTime - tag;
                if (timeout >= _logDelayedTime) {
                    removeViews.addLast(view);
                }
            }
        }
        for (View view : removeViews) {
            this.removeView(view);
        }
        removeViews.clear();
    }

    private TextView createLogTextView(String logInfo) {
        TextView logView = new TextView(this.getContext());
        LinearLayout.LayoutParams logParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        logView.setLayoutParams(logParams);
        logView.setBackgroundColor(Color.RED);
        logView.getBackground().setAlpha(FPSBoard.backgroundAlpha);
        logView.setText(logInfo);
        logView.setTextSize(TypedValue.COMPLEX_UNIT_PX, FPSBoard.textSize);
        logView.setGravity(Gravity.CENTER_VERTICAL);
        logView.setPadding(5, 0, 0, 0);
        return logView;
    }
}
