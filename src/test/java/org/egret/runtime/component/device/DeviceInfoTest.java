/*
 * Exercises DeviceInfo's static getters and setters against the activity that start() launches.
 * Platform state such as the clipboard, settings, battery broadcasts, telephony and Wi-Fi is set
 * through Robolectric shadows, and then DeviceInfo's reading of it is asserted. Tests that change
 * static fields restore them in finally blocks.
 */
package org.egret.runtime.component.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import org.egret.example.LauncherTestCase;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

public class DeviceInfoTest extends LauncherTestCase {
    @Test
    public void pixelRatioIsTheDisplayDensity() {
        Activity activity = start();
        // A delta of 0 makes this an exact match with the display density.
        assertEquals(activity.getResources().getDisplayMetrics().density, DeviceInfo.getDevicePixelRatio(), 0f);
    }

    @Test
    public void orientationFollowsItsNameOrTheGameSize() {
        Activity activity = start();
        // Parallel arrays pairing each orientation name with the request it should make. An
        // unrecognised name such as "anything" falls back to portrait.
        String[] names = {"landscape", "landscapeLeft", "landscapeRight", "portrait", "anything"};
        int[] orientations = {ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT};
        for (int i = 0; i < names.length; i++) {
            DeviceInfo.setOrientation(names[i]);
            assertEquals(names[i], orientations[i], activity.getRequestedOrientation());
        }
        // The pair (720, 1280) requests landscape, and (1280, 720) requests portrait.
        DeviceInfo.changeOrientation(720, 1280);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        DeviceInfo.changeOrientation(1280, 720);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void keepScreenOnSetsAndClearsTheWindowFlag() {
        Activity activity = start();
        DeviceInfo.setKeepScreenOn(true);
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DeviceInfo.setKeepScreenOn(false);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void batteryInfoComesFromTheLastBatteryBroadcast() {
        Activity activity = start();
        // Before any battery broadcast the result is an empty string, not empty JSON.
        assertEquals("", DeviceInfo.getBatteryInfo());
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_SCALE, 50));
        // A level of 42 out of a scale of 50 is reported as 84 percent, and a full status counts
        // as charging.
        assertEquals("{\"level\":\"84\",\"isCharging\":true}", DeviceInfo.getBatteryInfo());
    }

    @Test
    public void clipboardReadsBackWhatWasSet() {
        Activity activity = start();
        // An empty clipboard reads as "".
        assertEquals("", DeviceInfo.getClipboardData());
        DeviceInfo.setClipboardData("copied");
        assertEquals("copied", DeviceInfo.getClipboardData());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A clip holding only a URI, with no text, also reads back as "".
        clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("https://example.com/")));
        assertEquals("", DeviceInfo.getClipboardData());
    }

    @Test
    public void brightnessIsClampedAndFallsBackToTheSystemSetting() {
        Activity activity = start();
        // A system setting of 51 out of 255 reads as 0.2 while no window brightness has been set.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        assertEquals(0.2f, DeviceInfo.getScreenBrightness(), 0.001f);
        // A value of 0 is raised to a floor of 0.01, and 2 is capped at 1. After each set, the
        // getter returns the window's value and no longer the system setting.
        DeviceInfo.setScreenBrightness(0f);
        assertEquals(0.01f, DeviceInfo.getScreenBrightness(), 0f);
        DeviceInfo.setScreenBrightness(2f);
        assertEquals(1f, DeviceInfo.getScreenBrightness(), 0f);
    }

    @Test
    public void vibrateRunsTheVibrator() {
        Activity activity = start();
        DeviceInfo.vibrate(300);
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void deviceIdAndMacAddressAreThePlatformsOrNull() {
        Activity activity = start();
        // With no device id set, the shadow's value of null is passed through unchanged.
        assertNull(DeviceInfo.getDeviceId());
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        assertEquals("356938035643809", DeviceInfo.getDeviceId());

        // API level 22 sends getMacAddress to WifiManager's connection info. This is restored in
        // finally so other tests keep the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // That address is the one Android reports when the real one is hidden, and it is read
            // as null.
            shadowOf(wifi.getConnectionInfo()).setMacAddress("02:00:00:00:00:00");
            assertNull(DeviceInfo.getMacAddress());
            shadowOf(wifi.getConnectionInfo()).setMacAddress("0A:1B:2C:3D:4E:5F");
            assertEquals("0A:1B:2C:3D:4E:5F", DeviceInfo.getMacAddress());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", RuntimeEnvironment.getApiLevel());
        }
    }

    @Test
    public void brandIsMatchedWithoutCaseAndCached() {
        // Clears the cached brand first so the lookup below reads the manufacturer.
        ReflectionHelpers.setStaticField(BrandInfo.class, "brand", null);
        try {
            ShadowBuild.setManufacturer("XiaoMi");
            // "XiaoMi" matches the xiaomi brand regardless of case.
            assertSame(BrandInfo.Brands.xiaomi, BrandInfo.getBrand());
            ShadowBuild.setManufacturer("HUAWEI");
            // The manufacturer changes, but the first result is cached and still returned.
            assertSame(BrandInfo.Brands.xiaomi, BrandInfo.getBrand());
        } finally {
            ReflectionHelpers.setStaticField(BrandInfo.class, "brand", null);
        }
    }
}
