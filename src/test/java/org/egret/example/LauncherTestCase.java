/*
 * A base for the launcher tests. It starts the example activity with options passed as intent
 * extras, waits for the main looper, and finishes the activity after each test. The helpers find
 * the layouts and read the EgretEngine log lines.
 */
package org.egret.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.egret.runtime.component.adapter.AdapterLayout;
import org.egret.runtime.launcherInterface.NativePlayer;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the example launcher with the given options and ends its game after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LauncherTestCase {
    protected ActivityController<ExampleLauncherActivity> controller;

    protected ExampleLauncherActivity start(String... options) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleLauncherActivity.class);
        // Options come as key, value pairs: start("a", "1", "b", "2") puts two extras. An odd
        // count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < options.length; i += 2) {
            intent.putExtra(options[i], options[i + 1]);
        }
        controller = Robolectric.buildActivity(ExampleLauncherActivity.class, intent).setup();
        // Runs the main looper's pending tasks, so work posted during setup is done before the
        // test looks at views.
        idle();
        return controller.get();
    }

    @After
    public void exitGame() {
        // Tests that already finished the activity are not finished a second time.
        if (controller != null && !controller.get().isFinishing()) {
            controller.get().finish();
        }
    }

    protected NativePlayer player() {
        return controller.get().nativePlayer;
    }

    protected AdapterLayout rootLayout() {
        return (AdapterLayout) player().getFrameLayout();
    }

    /** The layout that holds the GL view, the input layer and the board's rows. */
    protected ViewGroup nativeRoot() {
        // The player's layout holds the native root as its first child.
        return (ViewGroup) rootLayout().getChildAt(0);
    }

    /** The board's log rows, the one LinearLayout among the layout's children. */
    protected static ViewGroup logRows(ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof LinearLayout) {
                return (ViewGroup) layout.getChildAt(i);
            }
        }
        // null when the layout has no LinearLayout child.
        return null;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** What reached the engine stand-in, one call a line. */
    protected static List<String> engineCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EgretEngine")) {
            // Each log line under the EgretEngine tag is one engine call, in call order.
            calls.add(item.msg);
        }
        return calls;
    }
}
