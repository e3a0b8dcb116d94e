/*
 * Drives FPSBoard through its static calls and reads the rows it adds to the launcher's native
 * root. Every call is followed by idle(), so the work it posts to the main looper has run before
 * the text, colour or row count is asserted.
 */
package org.egret.runtime.component.FPSBoard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.egret.example.LauncherTestCase;
import org.junit.Test;

public class FPSBoardTest extends LauncherTestCase {
    @Test
    public void updateTextAndColourFollowTheRates() {
        start();
        // Child 2 of the native root is the rate row and child 3, read in the next test, is the
        // version row.
        TextView fps = (TextView) nativeRoot().getChildAt(2);
        FPSBoard.update(58, 60, 3);
        idle();
        assertEquals("FPS: 58 / 60\nDraw: 3", text(fps));
        assertEquals(Color.WHITE, fps.getCurrentTextColor());
        // With 40 and 30 the row turns yellow, and with 30 and 40 it turns orange. The same draw
        // count of 3 is passed each time, so only the two rates differ.
        FPSBoard.update(40, 30, 3);
        idle();
        assertEquals(0xffffff00, fps.getCurrentTextColor());
        FPSBoard.update(30, 40, 3);
        idle();
        assertEquals(0xffff8800, fps.getCurrentTextColor());
        // A first value of -1 drops the "FPS:" label and the slash, leaving only the second rate
        // and the draw count.
        FPSBoard.update(-1, 40, 4);
        idle();
        assertEquals("40\nDraw: 4", text(fps));
    }

    @Test
    public void renderInitializedTurnsBothRowsGreen() {
        start();
        TextView fps = (TextView) nativeRoot().getChildAt(2);
        TextView version = (TextView) nativeRoot().getChildAt(3);
        FPSBoard.onNativeRenderInitialized();
        idle();
        // OR-ing in a full alpha byte compares only the RGB part, so a translucent green
        // background also passes.
        assertEquals(Color.GREEN, ((ColorDrawable) fps.getBackground()).getColor() | 0xff000000);
        assertEquals(Color.GREEN, ((ColorDrawable) version.getBackground()).getColor() | 0xff000000);
    }

    @Test
    public void logRowsLeaveAfterTheLogTime() throws InterruptedException {
        // Starts with a log time of "1", so a row should leave after one second.
        start("egret.fpsLogTime", "1");
        FPSBoard.sendFpsLog("loading", LogInfo.TYPE_INFO);
        FPSBoard.update(1, 1, 1);
        idle();
        // The row is counted after update and idle have run.
        assertEquals(1, logRows(nativeRoot()).getChildCount());
        // The rows' age is measured on the wall clock.
        Thread.sleep(1000);
        // Sleeping first lets the row's age pass on the real clock. Idling the looper then runs
        // the delayed work that removes the row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, logRows(nativeRoot()).getChildCount());
    }
}
