/*
 * Holds one video layout in a static field, set by init and dropped by destroy.
 */
package org.egret.runtime.component.video;

import android.widget.FrameLayout;

/**
 * Keeps the layout that videos go on.
 */
public class VideoHelper {
    private static FrameLayout videoLayout;

    public static void init(FrameLayout layout) {
        videoLayout = layout;
    }

    public static void destroy() {
        videoLayout = null;
    }
}
