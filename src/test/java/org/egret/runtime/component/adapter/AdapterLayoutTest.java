/*
 * Fakes an Oppo device with a notch on Android O, then checks that the launcher reports the notch
 * to the engine and pads its root layout by the status bar height. The setup writes static device
 * fields, and the @After method puts them back so later tests see the real device.
 */
package org.egret.runtime.component.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import org.egret.example.LauncherTestCase;
import org.egret.runtime.component.device.BrandInfo;
import org.egret.runtime.component.device.ScreenInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/**
 * On an Oppo phone with a notch under Android O, where the vendor's API tells of the notch.
 */
public class AdapterLayoutTest extends LauncherTestCase {
    /**
     * The notch height these asserts expect, both in the engine call and as the layout padding.
     */
    private static final int STATUS_BAR_HEIGHT = 24;

    @Before
    public void oppoWithNotchOnAndroidO() {
        // Forces API level 26 so the Android O code paths run under Robolectric.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 26);
        // Clears BrandInfo's cached brand so the next lookup reads the OPPO manufacturer set
        // below, and not a brand cached by an earlier test.
        ReflectionHelpers.setStaticField(BrandInfo.class, "brand", null);
        ShadowBuild.setManufacturer("OPPO");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
    }

    @After
    public void restoreDevice() {
        // Restores the real API level and clears the brand again, because both are static and
        // would otherwise leak into other tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
        ReflectionHelpers.setStaticField(BrandInfo.class, "brand", null);
    }

    @Test
    public void useCutoutTellsTheEngineTheNotch() {
        start("egret.useCutout", "true");
        assertTrue(engineCalls().contains("setNotchInfo(true, 0, " + STATUS_BAR_HEIGHT + ")"));
    }

    @Test
    public void notchPadsTheLayoutWhenItSpansTheLongSide() {
        start();
        AdapterLayout layout = rootLayout();
        ScreenInfo screen = ScreenInfo.physicalSize(controller.get());
        // At the full physical size the top padding equals the notch height. One pixel less in
        // height removes it, so the padding applies only when the view spans the whole long side.
        layout.onSizeChanged(screen.physicalWidth, screen.physicalHeight, 0, 0);
        idle();
        assertEquals(STATUS_BAR_HEIGHT, layout.getPaddingTop());
        layout.onSizeChanged(screen.physicalWidth, screen.physicalHeight - 1, 0, 0);
        idle();
        assertEquals(0, layout.getPaddingTop());

        // In landscape, with width and height swapped, the padding moves to the left edge and the
        // top is left at 0.
        RuntimeEnvironment.setQualifiers("+land");
        layout.onSizeChanged(screen.physicalHeight, screen.physicalWidth, 0, 0);
        idle();
        assertEquals(STATUS_BAR_HEIGHT, layout.getPaddingLeft());
        assertEquals(0, layout.getPaddingTop());
    }
}
