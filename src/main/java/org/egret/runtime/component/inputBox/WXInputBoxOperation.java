/*
 * Holds one root layout in a static field, set by init and dropped by clean.
 */
package org.egret.runtime.component.inputBox;

import android.widget.FrameLayout;

/**
 * Keeps the root layout that input boxes go on.
 */
public class WXInputBoxOperation {
    private static FrameLayout rootLayout;

    public static void init(FrameLayout layout) {
        rootLayout = layout;
    }

    public static void clean() {
        rootLayout = null;
    }
}
