/*
 * The view group that holds the GL view at the bottom and the other runtime views above it. Every
 * size change calls the hide-system-UI listener.
 */
package org.egret.runtime.core;

import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.component.inputBox.CustomEdittextLayout;

/**
 * Holds the GL view beneath the input layer and whatever else the runtime shows.
 */
public class NativeRootLayout extends FrameLayout {
    public interface OnHideSystemUIListener {
        void onHide();
    }

    private final OnHideSystemUIListener onHideSystemUIListener;
    private GLView glView;
    private CustomEdittextLayout edittextLayout;

    public NativeRootLayout(Context context, OnHideSystemUIListener onHideSystemUIListener) {
        super(context);
        // The listener must not be null, since onSizeChanged calls it unconditionally.
        this.onHideSystemUIListener = onHideSystemUIListener;
    }

    public void addGLView(GLView view) {
        glView = view;
        // Index 0 keeps the GL view below every other child, whether added before or after.
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void removeGLView() {
        removeView(glView);
        glView = null;
    }

    public void setEdittextLayout(CustomEdittextLayout layout) {
        edittextLayout = layout;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The keyboard or the system bars came or went, so the system UI is hidden again.
        onHideSystemUIListener.onHide();
    }
}
