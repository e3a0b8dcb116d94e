/*
 * The Java side of the engine bridge. Options are kept in a Java map, and each one is also handed
 * to the engine through a native call. GLView and AndroidNativePlayer call the package-private
 * natives for the surface, frames, touches and lifecycle.
 */
package org.egret.runtime.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The Java side of the engine bridge. The engine library is loaded once, when this class is first
 * used.
 */
public class JNIShell {
    private static HashMap<String, String> options = new HashMap<>();

    static {
        // If the library cannot be loaded, the first use of this class throws
        // UnsatisfiedLinkError.
        System.loadLibrary("egret");
    }

    /**
     * Keeps the launcher's parameters as the runtime's options and hands each to the engine.
     */
    public static void setOptions(HashMap<String, String> parameters) {
        // The given map replaces the earlier options outright, so a key missing from it reads as
        // null afterwards; the map is kept as it is, not copied.
        options = parameters;
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            setOption(entry.getKey(), entry.getValue());
        }
    }

    public static String getOption(String key) {
        // null for a key that was never set.
        return options.get(key);
    }

    public static boolean deviceIs64Bit() {
        return android.os.Process.is64Bit();
    }

    public static native void setNotchInfo(boolean hasNotch, int width, int height);

    static native void setOption(String key, String value);

    static native void onSurfaceCreated();

    static native void onSurfaceChanged(int width, int height);

    static native void onDrawFrame();

    static native void onTouch(int pointerId, float x, float y, int action);

    static native void onPause();

    static native void onResume();

    static native void onExit();

    static native void callEgretInterface(String name, String data);
}
