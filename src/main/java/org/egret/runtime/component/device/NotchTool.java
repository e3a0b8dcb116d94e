/*
 * Detects a display notch and its size, and lets the game draw under it. From Android P the
 * platform's cutout API is used; on Android O the brand picks a vendor check. Vendor calls go
 * through reflection by class and method name, and any failure there reads as no notch or size 0.
 * isCutout and getCutoutSize select the same way, first by SDK level and then by brand. The use*
 * methods change the activity window's layout params, so their context must be an Activity.
 */
package org.egret.runtime.component.device;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.List;

import org.egret.runtime.component.device.DeviceInfo.EgretAndroidVersionCodes;

/**
 * Display-cutout (notch) queries: the platform API from Android P, the vendors' own APIs on
 * Android O. A vendor class that the device lacks reads as no notch.
 */
public class NotchTool {
    /**
     * Feature and flag bits passed unchanged to the vendor calls below; the third constant ORs
     * three bits so one call sets all of them.
     */
    private static final int VIVO_NOTCH = 0x00000020;
    private static final int SMARTISAN_NOTCH = 0x00000001;
    private static final int XIAOMI_USE_NOTCH_PORTRAIT_AND_LANDSCAPE = 0x00000100 | 0x00000200 | 0x00000400;
    private static final int HUAWEI_FLAG_NOTCH_SUPPORT = 0x00010000;
    private static final String HUAWEI_NOTCH_UTIL = "com.huawei.android.util.HwNotchSizeUtil";

    /**
     * Calls a method by reflection, or gives null where the class or method is absent.
     */
    private static Object invoke(String className, Object target, String methodName, Class<?>[] types, Object... args) {
        // Catches every Exception, so a missing class, a missing method, wrong parameter types and
        // an exception thrown inside the called method all return null. Callers compare the result
        // with Boolean.TRUE or Integer.valueOf(1), so null reads as false. A null target is used
        // for static methods.
        try {
            return Class.forName(className).getMethod(methodName, types).invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }

    private static int dimension(Resources resources, String name) {
        // getIdentifier returns 0 when the android package has no dimen by that name, so the
        // result is 0 pixels rather than a lookup exception.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    private static DisplayCutout cutoutOnAndroidP(Context context) {
        // Null until the decor view is attached.
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    private static void setCutoutModeOnAndroidP(Context context, int mode) {
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window reads the new mode only once setAttributes hands the params back.
        lp.layoutInDisplayCutoutMode = mode;
        window.setAttributes(lp);
    }

    public static boolean isCutoutOnAndroidP(Context context) {
        // Before the decor view is attached this is false even on a notched screen.
        return cutoutOnAndroidP(context) != null;
    }

    public static void avoidCutoutOnAndroidP(Context context) {
        setCutoutModeOnAndroidP(context, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER);
    }

    public static void useCutoutOnAndroidP(Context context) {
        setCutoutModeOnAndroidP(context, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
    }

    public static boolean isCutoutOnOppo(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean isCutoutOnVivo(Context context) {
        return Boolean.TRUE.equals(invoke("android.util.FtFeature", null, "isFeatureSupport", new Class<?>[]{int.class}, VIVO_NOTCH));
    }

    /**
     * On Oppo and Vivo the notch is as high as the status bar.
     */
    public static int getCutoutHeightOnOppoVivo(Context context) {
        return dimension(context.getResources(), "status_bar_height");
    }

    public static boolean isCutoutOnSmartisan(Context context) {
        return Boolean.TRUE.equals(invoke("smartisan.view.DisplayUtils", null, "isFeatureSupport", new Class<?>[]{int.class}, SMARTISAN_NOTCH));
    }

    public static int getCutoutHeightOnSmartisan() {
        return dimension(Resources.getSystem(), "status_bar_height");
    }

    public static boolean isCutoutOnXiaomi() {
        // Only a property value of exactly 1 counts; an absent property (default 0) and a failed
        // reflective call both give false.
        return Integer.valueOf(1).equals(invoke("android.os.SystemProperties", null, "getInt", new Class<?>[]{String.class, int.class}, "ro.miui.notch", 0));
    }

    /**
     * False when the user has the notch area blacked out.
     */
    public static boolean isCutoutEnabledOnXiaomi(Context context) {
        // A device without this global setting reads as 0, that is, notch area in use.
        return Settings.Global.getInt(context.getContentResolver(), "force_black", 0) == 0;
    }

    public static void useCutoutOnXiaomi(Context context) {
        // Calls a Window method by reflection on this activity's window; where the method does not
        // exist nothing happens.
        invoke(Window.class.getName(), ((Activity) context).getWindow(), "addExtraFlags", new Class<?>[]{int.class}, XIAOMI_USE_NOTCH_PORTRAIT_AND_LANDSCAPE);
    }

    public static boolean isCutoutOnHuawei(Context context) {
        return Boolean.TRUE.equals(invoke(HUAWEI_NOTCH_UTIL, null, "hasNotchInScreen", new Class<?>[0]));
    }

    /**
     * False when the user has the notch area hidden.
     */
    public static boolean isCutoutEnabledOnHuawei(Context context) {
        // A device without this secure setting reads as 0, that is, notch area in use.
        return Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0) == 0;
    }

    public static void useCutoutOnHuawei(Context context) {
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        try {
            Class<?> layoutParamsEx = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Object params = layoutParamsEx.getConstructor(WindowManager.LayoutParams.class).newInstance(lp);
            layoutParamsEx.getMethod("addHwFlags", int.class).invoke(params, HUAWEI_FLAG_NOTCH_SUPPORT);
            // lp is handed back after the wrapper's call so the window re-reads its params. A
            // failure at any earlier step skips this and leaves the window unchanged.
            window.setAttributes(lp);
        } catch (Exception e) {
            // Not a Huawei device.
        }
    }

    /**
     * The platform's answer from Android P on, the vendor's on Android O.
     */
    public static boolean isCutout(Context context) {
        int sdkInt = DeviceInfo.getBuildVersion();
        // From P on the vendor checks are never consulted.
        if (sdkInt >= EgretAndroidVersionCodes.P) {
            return isCutoutOnAndroidP(context);
        }
        // Only the two O levels reach the vendor checks; anything older is false.
        if (sdkInt != EgretAndroidVersionCodes.O && sdkInt != EgretAndroidVersionCodes.O_MR1) {
            return false;
        }
        switch (BrandInfo.getBrand()) {
            case huawei:
                return isCutoutOnHuawei(context);
            case xiaomi:
                return isCutoutOnXiaomi();
            case oppo:
                return isCutoutOnOppo(context);
            case vivo:
                return isCutoutOnVivo(context);
            case smartisan:
                return isCutoutOnSmartisan(context);
            default:
                return false;
        }
    }

    /**
     * The notch's {width, height} in pixels, chosen as isCutout chooses. A width that the vendor
     * does not publish is 0.
     */
    public static int[] getCutoutSize(Context context) {
        if (DeviceInfo.getBuildVersion() >= EgretAndroidVersionCodes.P) {
            DisplayCutout cutout = cutoutOnAndroidP(context);
            List<Rect> rects = cutout == null ? null : cutout.getBoundingRects();
            if (rects == null || rects.isEmpty()) {
                return new int[]{0, 0};
            }
            // Only the first bounding rect counts: with two cutouts the size is that of the first
            // rect in the list.
            return new int[]{rects.get(0).width(), rects.get(0).height()};
        }
        switch (BrandInfo.getBrand()) {
            case huawei:
                Object size = invoke(HUAWEI_NOTCH_UTIL, null, "getNotchSize", new Class<?>[0]);
                // Any other result, null included, gives {0, 0}.
                return size instanceof int[] ? (int[]) size : new int[]{0, 0};
            case xiaomi:
                Resources resources = context.getResources();
                return new int[]{dimension(resources, "notch_width"), dimension(resources, "notch_height")};
            case oppo:
            case vivo:
                return new int[]{0, getCutoutHeightOnOppoVivo(context)};
            case smartisan:
                return new int[]{0, getCutoutHeightOnSmartisan()};
            default:
                return new int[]{0, 0};
        }
    }
}
