/*
 * Adapts INativePlayer to an AndroidNativePlayer: initAndSetCurrent creates the wrapped player,
 * and each instance method afterwards forwards to it, so those calls need initAndSetCurrent first.
 * setRuntimeInterface and callEgretInterface instead go to static methods and work without it.
 */
package org.egret.runtime.launcherInterface;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.HashMap;

import org.egret.runtime.core.AndroidNativePlayer;

public class NativePlayer implements INativePlayer {
    /**
     * Null until initAndSetCurrent runs; each later call replaces it with a new player.
     */
    private AndroidNativePlayer _androidNativePlayer;

    @Override
    public void initAndSetCurrent(Activity mainActivity, HashMap<String, String> parameters) {
        _androidNativePlayer = new AndroidNativePlayer(mainActivity, parameters);
    }

    @Override
    public Object getFrameLayout() {
        // The player's rootLayout field is returned as Object, so callers must cast it.
        return _androidNativePlayer.rootLayout;
    }
    @Override
    public void cleanGameCache(){
        _androidNativePlayer.cleanGameCache();
    }

    @Override
    public void initJsConsole(FrameLayout rootLayout) {
        _androidNativePlayer.initJsConsole(rootLayout);
    }

    @Override
    public void pause() {
        _androidNativePlayer.pause();
    }

    @Override
    public void resume() {
        _androidNativePlayer.resume();
    }

    @Override
    public void setGameExiting(boolean bool) {
        // Only true is forwarded; passing false is ignored.
        if (bool)
            _androidNativePlayer.setGameExiting();
    }

    @Override
    public void setRuntimeInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        AndroidNativePlayer.setRuntimeInterface(name, nativeInterface);
    }

    @Override
    public void callEgretInterface(String name, String data) {
        AndroidNativePlayer.callEgretInterface(name, data);
    }

    @Override
    public String[] getRuntimeVersions() {
        return _androidNativePlayer.getRuntimeVersions();
    }
}
