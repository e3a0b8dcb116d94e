/*
 * A frame layout for input views that acts as a GLView touch listener. A touch on the game hides
 * the keyboard and drops the focus of whichever input inside it holds focus.
 */
package org.egret.runtime.component.inputBox;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import org.egret.runtime.core.GLView;

/**
 * The input layer over the game. A touch on the game closes the soft keyboard.
 */
public class CustomEdittextLayout extends FrameLayout implements GLView.TouchEventListener {
    private FrameLayout frameLayout;

    public CustomEdittextLayout(Context context) {
        super(context);
    }

    public void setFrameLayout(FrameLayout layout) {
        frameLayout = layout;
    }

    public void cleanup() {
        // setFrameLayout must have been called first, otherwise frameLayout is null here.
        frameLayout.removeView(this);
    }

    @Override
    public void onTouch(MotionEvent event) {
        // findFocus searches only this layout and its children, so a focused view elsewhere leaves
        // the keyboard as it is.
        View focused = findFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            focused.clearFocus();
        }
    }
}
