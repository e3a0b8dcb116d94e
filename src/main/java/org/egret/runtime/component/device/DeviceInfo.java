/*
 * Static helpers that read or change device state for the runtime: display density, orientation,
 * identifiers, battery, clipboard, brightness, vibration and API level. Each call fetches the
 * current context from AndroidNativePlayer, and most return a neutral value such as null, -1, 0 or
 * "" when it is missing. setOrientation, setKeepScreenOn and setScreenBrightness post their window
 * work to the UI thread through runOnUiThread, while the readers run on the calling thread.
 */
package org.egret.runtime.component.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.egret.runtime.core.AndroidNativePlayer;
import org.json.JSONObject;

public class DeviceInfo {
    /**
     * Cached density; -1 marks "not read yet", so the first successful call fills it and later
     * calls return it directly.
     */
    private static float _density = -1;

    public static float getDevicePixelRatio() {
        final Activity activity = (Activity) AndroidNativePlayer.getContext();
        if (activity == null) {
            return -1;
        }
        // The cache is consulted only after the activity check, so with no activity -1 comes back
        // even once a density is cached.
        if(_density > 0) {
            return _density;
        }
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        // Display metrics density is the dp-to-pixel scale, e.g. 3.0 on a 480 dpi screen (480 /
        // 160).
        _density = activity.getResources().getDisplayMetrics().density;
        return _density;
    }

    public static String getosarch() {
        return System.getProperty("os.arch");
    }

    /**
     * Picks a fixed orientation from the given size on the caller's thread: narrower than tall,
     * e.g. 720x1280, requests landscape; wider or equal sides request portrait.
     */
    public static void changeOrientation(int width, int height) {
        Context context = AndroidNativePlayer.getContext();
        if(context != null) {
            int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            if (width < height) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
            ((Activity)context).setRequestedOrientation(orientation);
        }
    }

    /**
     * "landscape" lets the sensor choose between both landscape directions, the two suffixed names
     * pin one side, and every other string, including "portrait", gives portrait. A null
     * orientation throws inside the posted task.
     */
    public static void setOrientation(final String orientation) {
        final Activity activity = (Activity) AndroidNativePlayer.getContext();
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(orientation.equals("landscape")) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                    else if(orientation.equals("landscapeLeft")) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                    else if(orientation.equals("landscapeRight")) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            });
        }
    }

    /**
     * Gives the telephony device id, or null when there is no context or the permission check
     * throws SecurityException.
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId() {
        Context context = AndroidNativePlayer.getContext();
        if(context == null) {
            return null;
        }
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        try {
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {}
        return imei;
    }

    /**
     * Path for API levels below M. The fixed 02:00:00:00:00:00 address the platform reports when
     * the real one is hidden is turned into null, and any exception is printed and also yields
     * null.
     */
    private static String getMacAddressPre6(Context context) {
        String macAddress = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (null != wifiInfo) {
                macAddress = wifiInfo.getMacAddress();
                if (macAddress.equals("02:00:00:00:00:00")) {
                    macAddress = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * Runs cat on the wlan0 sysfs address file in a child process and returns its first line
     * trimmed; no output or an exception yields "" rather than null.
     */
    private static String getMacFromFile() {
        String line = "";
        String macAddress = "";
        try {
            Process ifc = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(ifc.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // The loop stops at the first non-null line through break, or when readLine reports
            // end of stream.
            while (null != line) {
                line = input.readLine();
                if (null != line) {
                    macAddress = line.trim();
                    break;
                }
            }
            input.close();
            ifc.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    /**
     * Looks for the interface named wlan0 and formats its hardware address as uppercase hex pairs
     * joined by colons, e.g. bytes 0x0A, 0x1B give "0A:1B". Returns null when wlan0 is absent, has
     * no hardware address, or enumeration throws.
     */
    private static String getMacFromNetworkInterface() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                if (ni.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = ni.getHardwareAddress();
                    if (macBytes != null) {
                        StringBuilder macAddress = new StringBuilder();
                        for (byte b : macBytes) {
                            macAddress.append(String.format("%02X:", b));
                        }
                        if (macAddress.length() > 0) {
                            // Removes the trailing colon left by the "%02X:" format after the last
                            // byte.
                            macAddress.deleteCharAt(macAddress.length() - 1);
                        }
                        return macAddress.toString();
                    } else {
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Chooses the lookup by API level: below M the Wi-Fi manager, from M up to before N the sysfs
     * file, from N on the interface list. Depending on the path, a failure shows up as null or as
     * "".
     */
    public static String getMacAddress() {
        String macAddress = null;
        Context context = AndroidNativePlayer.getContext();
        if (context != null) {
            int currentapiVersion = getBuildVersion();
            if (currentapiVersion < EgretAndroidVersionCodes.M) {
                macAddress = getMacAddressPre6(context);
            } else if (currentapiVersion >= EgretAndroidVersionCodes.M && currentapiVersion < EgretAndroidVersionCodes.N) {
                macAddress = getMacFromFile();
            } else if (currentapiVersion >= EgretAndroidVersionCodes.N) {
                macAddress = getMacFromNetworkInterface();
            }
        }
        return macAddress;
    }

    public static void setKeepScreenOn(final boolean keep) {
        final Activity activity = (Activity) AndroidNativePlayer.getContext();
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (keep) {
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            });
        }
    }

    /**
     * Builds a JSON string such as {"level":"57","isCharging":true}, with the level as a string
     * percentage. Registering a null receiver just returns the sticky battery intent without
     * keeping a receiver.
     */
    public static String getBatteryInfo() {
        String batteryData = "";
        try {
            Context context = AndroidNativePlayer.getContext();
            if(context == null) {
                return batteryData;
            }
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery still counts as charging, since it is on power.
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;

            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            // Scales the raw level by EXTRA_SCALE with float division before rounding: level 57 of
            // scale 100 gives 57, level 3 of scale 4 gives 300 / 4.0 = 75.
            int batteryPct = Math.round(level * 100 / (float) scale);
            JSONObject obj = new JSONObject();
            obj.put("level", batteryPct + "");
            obj.put("isCharging", isCharging);

            return obj.toString();
        }
        catch(Exception e) {
            // Any exception here, including a null battery intent, yields the empty string.
            e.printStackTrace();
            return batteryData;
        }
    }

    /**
     * Replaces the primary clip with plain text under a fixed label; returns false only when there
     * is no context.
     */
    public static boolean setClipboardData(String text) {
        Context context = AndroidNativePlayer.getContext();
        if(context == null) {
            return  false;
        }
        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("egret clip data", text);
        clipboard.setPrimaryClip(clip);
        return  true;
    }

    public static String getClipboardData() {
        Context context = AndroidNativePlayer.getContext();
        if(context == null) {
            return "";
        }
        ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Only the first clip item's text is read. An empty clipboard, or an item without text such
        // as a link, gives "".
        CharSequence text = clip == null ? null : clip.getItemAt(0).getText();
        return text == null ? "" : text.toString();
    }

    /**
     * Clamps to [0.01, 1.0] (0 becomes 0.01, 1.5 becomes 1.0) and applies it to this window's
     * layout params only. Callers need a current activity, as the context is cast and used
     * directly.
     */
    public static void setScreenBrightness(final float value) {
        final Activity activity = (Activity) AndroidNativePlayer.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                float brightness = value;
                if (brightness < 0.01f) {
                    brightness = 0.01f;
                } else if (brightness > 1.0f) {
                    brightness = 1.0f;
                }
                final Window window = activity.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.screenBrightness = brightness;
                window.setAttributes(lp);
            }
        });
    }

    /**
     * Returns the window's own brightness in 0..1; a negative value means the window follows the
     * system setting, so the system's 0..255 value is scaled instead, e.g. 128 gives about 0.502.
     * On an exception the result stays 0.
     */
    public static float getScreenBrightness() {
        float brightness = 0f;
        final Context context = AndroidNativePlayer.getContext();
        if(context == null) {
            return brightness;
        }
        try {
            final Window window = ((Activity)context).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            brightness = lp.screenBrightness;
            if(brightness < 0) {
                brightness = Settings.System.getInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, 0) / 255f;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brightness;
    }

    /**
     * Vibrates for ms milliseconds through the platform Vibrator, and does nothing without an
     * activity.
     */
    public static void vibrate(int ms) {
        Activity activity = (Activity) AndroidNativePlayer.getContext();
        if(activity == null) {
            return;
        }
        Vibrator vibrator = (Vibrator)activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(ms);
    }

    /**
     * Named copies of the platform version codes, used for comparisons such as the API checks in
     * getMacAddress.
     */
    public final static class EgretAndroidVersionCodes {
        public static final int ICE_CREAM_SANDWICH = Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        public static final int ICE_CREAM_SANDWICH_MR1 = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
        public static final int JELLY_BEAN = Build.VERSION_CODES.JELLY_BEAN;
        public static final int JELLY_BEAN_MR1 = Build.VERSION_CODES.JELLY_BEAN_MR1;
        public static final int JELLY_BEAN_MR2 = Build.VERSION_CODES.JELLY_BEAN_MR2;
        public static final int KITKAT = Build.VERSION_CODES.KITKAT;
        public static final int KITKAT_WATCH = Build.VERSION_CODES.KITKAT_WATCH;
        public static final int LOLLIPOP = Build.VERSION_CODES.LOLLIPOP;
        public static final int LOLLIPOP_MR1 = Build.VERSION_CODES.LOLLIPOP_MR1;
        public static final int M = Build.VERSION_CODES.M;
        public static final int N = Build.VERSION_CODES.N;
        public static final int N_MR1 = Build.VERSION_CODES.N_MR1;
        public static final int O = Build.VERSION_CODES.O;
        public static final int O_MR1 = Build.VERSION_CODES.O_MR1;
        public static final int P = Build.VERSION_CODES.P;
    }

    /**
     * API level of the running device, compared against the constants above.
     */
    public static int getBuildVersion() {
        return Build.VERSION.SDK_INT;
    }
}
