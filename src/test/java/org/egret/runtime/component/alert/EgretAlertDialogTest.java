/*
 * Checks that EgretAlertDialog queues its alerts, showing one at a time, and that cleanup closes
 * the one still showing without letting the queued ones appear.
 */
package org.egret.runtime.component.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.egret.example.LauncherTestCase;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class EgretAlertDialogTest extends LauncherTestCase {
    @Test
    public void alertsShowOneAtATimeAndCleanupLeavesNone() {
        start();
        EgretAlertDialog alerts = new EgretAlertDialog();
        alerts.showAlert("first");
        alerts.showAlert("second");
        alerts.showAlert("third");
        idle();
        // Three alerts were requested, but only the first has been shown so far.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("first", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Dismissing the first alert brings up the next one in the queue.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idle();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("second", shadowOf(second).getMessage().toString());

        alerts.cleanup();
        idle();
        assertFalse(second.isShowing());
        // Only two dialogs were ever shown, so the third alert never appeared after cleanup.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
