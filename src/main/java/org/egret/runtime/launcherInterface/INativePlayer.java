/*
 * The calls a launcher makes on the runtime; the example launcher calls initAndSetCurrent first,
 * then getFrameLayout, and setGameExiting when it finishes.
 */
package org.egret.runtime.launcherInterface;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * The runtime as the launcher sees it.
 */
public interface INativePlayer {
    /**
     * Implemented by the launcher to receive the game's messages.
     */
    interface INativeInterface {
        void callback(String data);
    }

    void initAndSetCurrent(Activity mainActivity, HashMap<String, String> parameters);

    /**
     * Declared as Object; the example casts it to View and the tests to AdapterLayout.
     */
    Object getFrameLayout();

    void cleanGameCache();

    void initJsConsole(FrameLayout rootLayout);

    void pause();

    void resume();

    void setGameExiting(boolean bool);

    void setRuntimeInterface(String name, INativeInterface nativeInterface);

    void callEgretInterface(String name, String data);

    String[] getRuntimeVersions();
}
