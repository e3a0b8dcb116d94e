/*
 * Reads the display's full pixel size, system bars included, and orders the two sides by length so
 * the result does not depend on orientation.
 */
package org.egret.runtime.component.device;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * The display's real size in pixels: physicalHeight is the long side, physicalWidth the short one.
 */
public class ScreenInfo {
    public int physicalWidth;
    public int physicalHeight;

    public static ScreenInfo physicalSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        ScreenInfo screenInfo = new ScreenInfo();
        // For example, a real size of 2340x1080 in landscape gives physicalWidth 1080 and
        // physicalHeight 2340.
        screenInfo.physicalWidth = Math.min(size.x, size.y);
        screenInfo.physicalHeight = Math.max(size.x, size.y);
        return screenInfo;
    }

    public static boolean currentOrientationPortrait(Context context) {
        // An undefined or square orientation counts as portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}
