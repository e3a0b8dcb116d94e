/*
 * A launcher activity that builds options from a default plus its intent extras and starts the
 * player with them. It shows the player's layout and registers a receiver for the game-started
 * message. Pause and resume are forwarded to the player, and finish ends the game.
 */
package org.egret.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.HashMap;

import org.egret.runtime.launcherInterface.INativePlayer;
import org.egret.runtime.launcherInterface.NativePlayer;

/**
 * The host's part of an example launcher: it starts the runtime and passes its lifecycle on.
 */
public class ExampleLauncherActivity extends Activity {
    static final String TAG = "ExampleLauncher";
    NativePlayer nativePlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, String> parameters = new HashMap<>();
        // The board is on by default; an extra with the same key is put later and wins.
        parameters.put("egret.fpsBoard", "true");
        // Options the launching intent carries are passed on as well.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                // getString returns null for an extra that is not a String.
                parameters.put(key, extras.getString(key));
            }
        }
        nativePlayer = new NativePlayer();
        nativePlayer.initAndSetCurrent(this, parameters);
        // Valid only after initAndSetCurrent has built the layout.
        setContentView((View) nativePlayer.getFrameLayout());
        nativePlayer.setRuntimeInterface("@egretGameStarted", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String data) {
                Log.i(TAG, "game started at " + data + " fps");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        nativePlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        nativePlayer.resume();
    }

    @Override
    public void finish() {
        // The game is ended before the activity starts to finish.
        nativePlayer.setGameExiting(true);
        super.finish();
    }
}
