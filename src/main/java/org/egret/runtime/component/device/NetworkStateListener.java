/*
 * Reports connectivity to callers and to native code. init registers a broadcast receiver for
 * connectivity changes and stores the ConnectivityManager in a static field; networkState and
 * networkStateStr query it on demand, returning a numeric or text state. onNetworkStatusChange
 * installs a listener that the receiver reaches through a weak reference and that passes the text
 * state to the native networkStatusChanged. The statics are shared by all instances, so init must
 * run before onNetworkStatusChange, and destroy clears them.
 */
package org.egret.runtime.component.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.ref.WeakReference;

import org.egret.runtime.core.AndroidNativePlayer;

public class NetworkStateListener {

    private static final String TAG = "NetworkStateListener";
    private static NetworkStateReceiver receiver;
    private static ConnectivityManager connectivityManager = null;
    /**
     * Strong static reference that keeps the listener alive, since the receiver holds it only
     * weakly; clearing it in destroy lets the listener be collected.
     */
    private static NetworkStatusChangeListener networkStatusChangeListener = null;
    private IntentFilter intentFilter;

    public void init(Context context){
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        receiver = new NetworkStateReceiver();
        context.registerReceiver(receiver, intentFilter);
        connectivityManager =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * If unregisterReceiver throws, the assignments after it are skipped and the exception is only
     * printed.
     */
    public void destroy(Context context){
        try{
            connectivityManager = null;
            context.unregisterReceiver(receiver);
            receiver = null;
            networkStatusChangeListener = null;
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Numeric state: -1 before init or after destroy, 0 when there is no active network or it is
     * unavailable, 1 for mobile, 2 for Wi-Fi; other available types such as Ethernet keep -1.
     */
    public static int networkState(){
        int retValue = -1;
        if(connectivityManager != null) {
            NetworkInfo networkInfo = null;
            try{
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
            catch (SecurityException e){
                Log.e(TAG, e.toString());
            }
            if(networkInfo != null && networkInfo.isAvailable()) {
                Log.d(TAG, "Network is available");
                switch (networkInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE: {
                        Log.d(TAG, "Network type is MOBILE");
                        retValue = 1;
                    }break;
                    case ConnectivityManager.TYPE_WIFI: {
                        Log.d(TAG, "Network type is WIFI");
                        retValue = 2;
                    }break;
                }
            } else {
                Log.d(TAG, "Network is not available");
                retValue = 0;
            }
        }
        return retValue;
    }

    /**
     * Text state: "none" without a manager, context or connected network, "wifi" for Wi-Fi, and
     * for mobile the radio type mapped to "2g", "3g" or "4g", e.g. NETWORK_TYPE_HSPAP gives "3g".
     * Other radio or network types give "unknown". It tests isConnected where networkState tests
     * isAvailable.
     */
    public static String networkStateStr(){
        if(connectivityManager == null) {
            return "none";
        }
        Context context = AndroidNativePlayer.getContext();
        if(context == null){
            return "none";
        }
        NetworkInfo networkInfo = null;
        try {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }catch (SecurityException e){
            Log.e(TAG, e.toString());
        }
        if(networkInfo != null && networkInfo.isConnected()) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:{
                    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    int networkType = manager.getNetworkType();
                    switch (networkType) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return "2g";
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return "3g";
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return "4g";
                    }
                    return "unknown";
                }
                case ConnectivityManager. TYPE_WIFI:{
                    return  "wifi";
                }
            }
            return "unknown";
        }
        return "none";
    }

    // Registers a listener that forwards network changes to native code
    public static void onNetworkStatusChange(){
        networkStatusChangeListener = new NetworkStatusChangeListener(){
            public void onChanged(String state, boolean networkEnable){
                networkStatusChanged(state, networkEnable);
            }
        };
        receiver.networkStatusChangeListener = new WeakReference<NetworkStatusChangeListener>(networkStatusChangeListener);
    }

    /**
     * Implemented in native code; gets the text state and whether it differs from "none".
     */
    private static native void networkStatusChanged(String state, boolean networkEnable);

    /**
     * Runs onReceive on the main thread for each connectivity broadcast and forwards only while a
     * listener is still reachable.
     */
    private static class NetworkStateReceiver extends BroadcastReceiver {
        public WeakReference<NetworkStatusChangeListener> networkStatusChangeListener;
        @Override
        public void onReceive(Context context, Intent intent){
            Log.d(TAG, "Network state changed");
            if(networkStatusChangeListener != null && networkStatusChangeListener.get() != null){
                String state = networkStateStr();
                // networkEnable is false only for "none", so "unknown" counts as connected.
                networkStatusChangeListener.get().onChanged(state, state.equals("none") ? false : true);
            }
        }
    }
}
