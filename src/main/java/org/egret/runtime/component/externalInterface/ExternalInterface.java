/*
 * Keeps one receiver per name in a static map and passes a message string to the receiver
 * registered under that name.
 */
package org.egret.runtime.component.externalInterface;

import java.util.HashMap;

import org.egret.runtime.launcherInterface.INativePlayer;

/**
 * The launcher's receivers of the game's messages, by name.
 */
public class ExternalInterface {
    private static final HashMap<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();

    public static void setInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        // Registering again under the same name replaces the earlier receiver.
        interfaces.put(name, nativeInterface);
    }

    /**
     * A name nobody registered does nothing.
     */
    public static void callNativeFunction(String name, String value) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface != null) {
            nativeInterface.callback(value);
        }
    }
}
