/*
 * Checks how MemoryUsageInfo handles trim-memory callbacks sent to the activity, and how
 * NetworkStateListener reads the active network from shadowed ConnectivityManager and
 * TelephonyManager. It also checks that connectivity broadcasts reach the engine. The network
 * helper builds a connected NetworkInfo of a given type for the shadows to report.
 */
package org.egret.runtime.component.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;

import org.egret.example.LauncherTestCase;
import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

public class MemoryAndNetworkTest extends LauncherTestCase {
    @Test
    public void aListedTrimLevelReportsLowMemoryOnce() {
        Activity activity = start();
        // TRIM_MEMORY_UI_HIDDEN is not a level that counts, so no low-memory state is reported.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        assertFalse(MemoryUsageInfo.lowMemory());
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // The first read after TRIM_MEMORY_RUNNING_LOW is true, and the second is false, so the
        // flag is cleared once it has been read.
        assertTrue(MemoryUsageInfo.lowMemory());
        assertFalse(MemoryUsageInfo.lowMemory());
    }

    @Test
    public void networkStateFollowsTheActiveNetwork() {
        Activity activity = start();
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // With no active network the state is 0 and the name is "none". Wi-Fi gives 2 and "wifi",
        // and mobile gives 1.
        connectivity.setActiveNetworkInfo(null);
        assertEquals(0, NetworkStateListener.networkState());
        assertEquals("none", NetworkStateListener.networkStateStr());
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        assertEquals(2, NetworkStateListener.networkState());
        assertEquals("wifi", NetworkStateListener.networkStateStr());
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        assertEquals(1, NetworkStateListener.networkState());
        // On mobile the name comes from the telephony network type: EDGE gives "2g", UMTS "3g" and
        // LTE "4g".
        int[] types = {TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_LTE};
        List<String> names = Arrays.asList("2g", "3g", "4g");
        for (int i = 0; i < types.length; i++) {
            shadowOf(telephony).setNetworkType(types[i]);
            assertEquals(names.get(i), NetworkStateListener.networkStateStr());
        }
    }

    @Test
    public void connectivityChangesReachTheEngine() {
        Activity activity = start();
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Called before any broadcast is sent. Only the last two engine calls are compared, so any
        // calls recorded earlier do not affect the result.
        NetworkStateListener.onNetworkStatusChange();
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        connectivity.setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        List<String> calls = engineCalls();
        // Each broadcast yields one engine call with the network name and whether a network is
        // connected.
        assertEquals(Arrays.asList("networkStatusChanged(wifi, true)", "networkStatusChanged(none, false)"),
                calls.subList(calls.size() - 2, calls.size()));
    }

    /**
     * Builds a connected, available NetworkInfo of the given type with subtype 0.
     */
    private static NetworkInfo network(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }
}
