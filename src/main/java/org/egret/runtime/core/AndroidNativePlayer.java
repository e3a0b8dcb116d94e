/*
 * Builds a game session for one activity. It records the session as current, hands the launcher's
 * options plus the cache path to the engine, builds the root layout from those options and starts
 * the network and memory listeners. Pause and resume go to the layout first and then the engine.
 * setGameExiting stops rendering and releases the listeners. The static methods route messages
 * through ExternalInterface and JNIShell.
 */
package org.egret.runtime.core;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.io.File;
import java.util.HashMap;

import org.egret.runtime.component.FPSBoard.FPSBoard;
import org.egret.runtime.component.adapter.AdapterLayout;
import org.egret.runtime.component.device.MemoryUsageInfo;
import org.egret.runtime.component.device.NetworkStateListener;
import org.egret.runtime.component.externalInterface.ExternalInterface;
import org.egret.runtime.launcherInterface.INativePlayer;

/**
 * The runtime behind NativePlayer. The newest player is the current one, whose activity the
 * runtime's components use.
 */
public class AndroidNativePlayer {
    public static final String OPTION_MULTI_SAMPLING = "egret.multiSampling";
    public static final String OPTION_FPS_BOARD = "egret.fpsBoard";
    public static final String OPTION_FPS_BOARD_TYPE = "egret.fpsBoardType";
    public static final String OPTION_IMMERSIVE_MODE = "egret.immersiveMode";
    public static final String OPTION_USE_CUTOUT = "egret.useCutout";
    public static final String OPTION_GAME_CACHE_PATH = "egret.gameCachePath";

    private static AndroidNativePlayer currentPlayer = null;

    public AdapterLayout rootLayout;
    private final Activity activity;
    private final File gameCacheDir;
    private final NetworkStateListener networkStateListener = new NetworkStateListener();
    private final MemoryUsageInfo memoryUsageInfo;

    public AndroidNativePlayer(Activity activity, HashMap<String, String> parameters) {
        this.activity = activity;
        // Set before the layout is built, so getActivity already returns this activity during
        // construction; each new player replaces the previous one.
        currentPlayer = this;
        gameCacheDir = new File(activity.getFilesDir(), "egretGameCache");
        // A copy, so adding the cache path leaves the caller's map unchanged.
        HashMap<String, String> options = new HashMap<>(parameters);
        options.put(OPTION_GAME_CACHE_PATH, gameCacheDir.getAbsolutePath());
        // Must come before the isOptionOn calls below, which read JNIShell's option map; otherwise
        // every option would read as off.
        JNIShell.setOptions(options);
        rootLayout = new AdapterLayout(activity, isOptionOn(OPTION_MULTI_SAMPLING), isOptionOn(OPTION_FPS_BOARD),
                fpsBoardType(), isOptionOn(OPTION_IMMERSIVE_MODE), isOptionOn(OPTION_USE_CUTOUT));
        networkStateListener.init(activity);
        memoryUsageInfo = new MemoryUsageInfo(activity);
    }

    private static boolean isOptionOn(String key) {
        // Only "true", in any letter case, is on; an absent option (null) is off.
        return Boolean.parseBoolean(JNIShell.getOption(key));
    }

    private static String fpsBoardType() {
        String type = JNIShell.getOption(OPTION_FPS_BOARD_TYPE);
        // An absent board type becomes an empty string.
        return type == null ? "" : type;
    }

    public static Context getContext() {
        return getActivity();
    }

    public static Activity getActivity() {
        return currentPlayer == null ? null : currentPlayer.activity;
    }

    public void pause() {
        rootLayout.onPause();
        JNIShell.onPause();
    }

    public void resume() {
        rootLayout.onResume();
        JNIShell.onResume();
    }

    /**
     * The game ends: rendering stops, the engine is told, and the listeners are released.
     */
    public void setGameExiting() {
        rootLayout.stop();
        networkStateListener.destroy(activity);
        memoryUsageInfo.cleanup(activity);
    }

    public void cleanGameCache() {
        deleteContents(gameCacheDir);
    }

    private static void deleteContents(File dir) {
        // listFiles is null for a plain file or a missing folder, which ends the recursion. The
        // cache folder itself is kept, only emptied.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // A folder's contents go first, because delete fails on a folder that is not empty.
            deleteContents(file);
            file.delete();
        }
    }

    /**
     * Shows the game's console rows over the given layout: the FPS board moves there, open.
     */
    public void initJsConsole(FrameLayout layout) {
        // The board is cleaned up first so that init places one board on the new layout.
        FPSBoard.cleanup();
        FPSBoard.init(true, activity, layout, fpsBoardType());
    }

    public String[] getRuntimeVersions() {
        return new String[]{FPSBoard.getRuntimeVersion()};
    }

    public static void setRuntimeInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        ExternalInterface.setInterface(name, nativeInterface);
    }

    public static void callEgretInterface(String name, String data) {
        JNIShell.callEgretInterface(name, data);
    }
}
