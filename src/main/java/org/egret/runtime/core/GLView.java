/*
 * An OpenGL ES 2 surface whose renderer callbacks go straight to the engine on the GL thread.
 * Optionally it picks a 4x multisampled config. A touch goes first to every registered listener
 * and then, per pointer, to the engine. stop pauses rendering before telling the engine the game
 * has exited.
 */
package org.egret.runtime.core;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL ES 2 surface the engine renders on. Surface events, frames and touches go to the engine.
 */
public class GLView extends GLSurfaceView {
    public interface TouchEventListener {
        void onTouch(MotionEvent event);
    }

    private static final int EGL_OPENGL_ES2_BIT = 4;
    private final ArrayList<TouchEventListener> touchEventListeners = new ArrayList<>();

    public GLView(Context context, boolean multiSamplingOpen) {
        super(context);
        setEGLContextClientVersion(2);
        if (multiSamplingOpen) {
            setEGLConfigChooser(new EGLConfigChooser() {
                @Override
                public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
                    // 4x multisampling where the device has it, otherwise the same config without.
                    EGLConfig config = chooseConfig(egl, display, 4);
                    return config != null ? config : chooseConfig(egl, display, 0);
                }

                private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, int samples) {
                    // Asks for 8-bit RGBA, a 16-bit depth buffer and an 8-bit stencil buffer; a
                    // sample count of 0 also turns sample buffers off.
                    int[] attributes = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                            EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_STENCIL_SIZE, 8,
                            EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                            EGL10.EGL_SAMPLE_BUFFERS, samples > 0 ? 1 : 0, EGL10.EGL_SAMPLES, samples,
                            EGL10.EGL_NONE};
                    EGLConfig[] configs = new EGLConfig[1];
                    int[] count = new int[1];
                    // Asks for at most one match; count[0] tells whether any config fits.
                    egl.eglChooseConfig(display, attributes, configs, 1, count);
                    return count[0] > 0 ? configs[0] : null;
                }
            });
        }
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                JNIShell.onSurfaceCreated();
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                JNIShell.onSurfaceChanged(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                JNIShell.onDrawFrame();
            }
        });
    }

    public void addTouchEventListener(TouchEventListener listener) {
        touchEventListeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Listeners run before the engine sees the event, and the event always counts as handled.
        for (TouchEventListener listener : touchEventListeners) {
            listener.onTouch(event);
        }
        // A move reports every pointer, other actions only the pointer they concern.
        int action = event.getActionMasked();
        // With getActionMasked the pointer index is not part of the action code. A second finger's
        // ACTION_POINTER_DOWN at index 1 sends only pointer 1, while an ACTION_MOVE with three
        // pointers sends indices 0, 1 and 2.
        int first = action == MotionEvent.ACTION_MOVE ? 0 : event.getActionIndex();
        int last = action == MotionEvent.ACTION_MOVE ? event.getPointerCount() - 1 : first;
        for (int i = first; i <= last; i++) {
            JNIShell.onTouch(event.getPointerId(i), event.getX(i), event.getY(i), action);
        }
        return true;
    }

    /**
     * Ends rendering and tells the engine the game is over.
     */
    public void stop() {
        // Rendering pauses first, so the engine hears onExit after the frames have stopped.
        onPause();
        JNIShell.onExit();
    }
}
