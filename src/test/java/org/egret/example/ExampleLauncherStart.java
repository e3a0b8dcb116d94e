/*
 * Runs the example launcher under Robolectric and prints the view tree under the content view. It
 * then pauses, resumes, finishes and destroys the activity, and prints every log line under the
 * EgretEngine tag.
 */
package org.egret.example;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the example launcher, prints its screen, then takes it through pause, resume and finish
 * and prints what reached the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncherStart {
    @Test
    public void start() {
        // setup takes the activity through create, start and resume, so the layout is on screen.
        ActivityController<ExampleLauncherActivity> controller = Robolectric.buildActivity(ExampleLauncherActivity.class).setup();
        System.out.println("== Screen");
        printViews(controller.get().findViewById(android.R.id.content), "");
        controller.pause().resume();
        controller.get().finish();
        // destroy follows finish so the full lifecycle has run before the logs are read.
        controller.destroy();
        System.out.println("== Engine stand-in");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EgretEngine")) {
            System.out.println(item.msg);
        }
    }

    private static void printViews(View view, String indent) {
        // Newlines in a view's text are escaped, so each view prints on one line.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText().toString().replace("\n", "\\n") + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
