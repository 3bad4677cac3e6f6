/*
 * Watches connectivity broadcasts and uses the Wi-Fi and mobile connected flags to run one
 * detailed listener at a time. That listener is either a WiFiServiceStateListener registered for
 * RSSI and scan-result broadcasts, or a MobileServiceStateListener attached to TelephonyManager.
 * Each listener gets its own NetworkInfoProcessor wired to the caller's listener. isWifiOn and
 * isMobileDataOn hold the last seen state, and a service is started or stopped only when one of
 * them flips.
 */
package com.bosch.internal.networkmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bosch.internal.networkmanager.interfaces.NetworkStateChangeListener;

public class NetworkStateReceiver extends BroadcastReceiver {
    /**
     * All registration and unregistration goes through this context, not through the one passed to
     * onReceive.
     */
    Context context;
    boolean isMobileDataOn;
    boolean isWifiOn;
    private MobileServiceStateListener mobileServiceStateListener;
    private TelephonyManager telephonyManager;
    private WiFiServiceStateListener wifiServiceStateListener;
    private NetworkStateChangeListener stateChangeReceiver;

    public NetworkStateReceiver(Context context, NetworkStateChangeListener stateChangeReceiver) {
        this.context = context;
        this.stateChangeReceiver = stateChangeReceiver;
    }

    /**
     * Leaves context and the listener null. Services are registered through context, so only the
     * two-argument constructor gives a receiver that can start them.
     */
    public NetworkStateReceiver() {
    }

    public void onReceive(Context receiverContext, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) receiverContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Broadcasts with any other action are ignored, after the system service lookups above
        // have already run.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            boolean isWifiChanged = checkIfWifiStateChanged(wifiInfo);
            boolean isMobileChanged = checkIfMobileDataChanged(mobileInfo);
            // Wi-Fi is handled before mobile. If both come up in one broadcast, Wi-Fi starts its
            // service first, then the mobile branch unregisters it and starts the mobile service,
            // so mobile ends up active.
            if (isWifiChanged) {
                Log.e("Network Library", "Wi-Fi status" + (this.isWifiOn ? "ON" : "OFF"));
                if (this.isWifiOn) {
                    unregMobileService();
                    initWifiService();
                } else {
                    // The listener gets a final update before it is unregistered.
                    if (this.wifiServiceStateListener != null) {
                        this.wifiServiceStateListener.onServiceDisabled();
                    }
                    unregWifiService();
                }
            }
            if (isMobileChanged) {
                Log.e("Network Library", "Mobile data status" + (this.isMobileDataOn ? "ON" : "OFF"));
                if (this.isMobileDataOn) {
                    unregWifiService();
                    initMobileService();
                } else {
                    if (this.mobileServiceStateListener != null) {
                        this.mobileServiceStateListener.onServiceDisabled();
                    }
                    unregMobileService();
                }
            }
        }
    }

    /**
     * A null info, for example on a device without Wi-Fi, counts as no change. Otherwise the flag
     * is updated and true is returned only on a flip. For example, the first broadcast with Wi-Fi
     * connected turns false into true and returns true.
     */
    private boolean checkIfWifiStateChanged(NetworkInfo wifiInfo) {
        if (wifiInfo == null) {
            return false;
        }
        boolean isConnected = wifiInfo.isConnected();
        if (isConnected == this.isWifiOn) {
            return false;
        }
        this.isWifiOn = isConnected;
        return true;
    }

    private boolean checkIfMobileDataChanged(NetworkInfo mobileInfo) {
        if (mobileInfo == null) {
            return false;
        }
        boolean isConnected = mobileInfo.isConnected();
        if (isConnected == this.isMobileDataOn) {
            return false;
        }
        this.isMobileDataOn = isConnected;
        return true;
    }

    private void initWifiService() {
        // A fresh processor for each start, but it writes into the same shared model as every
        // earlier one.
        this.wifiServiceStateListener = new WiFiServiceStateListener(this.context, new NetworkInfoProcessor(this.stateChangeReceiver));
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        this.context.registerReceiver(this.wifiServiceStateListener, filter);
    }

    private void unregWifiService() {
        if (this.wifiServiceStateListener != null) {
            this.context.unregisterReceiver(this.wifiServiceStateListener);
            this.wifiServiceStateListener = null;
        }
    }

    private void initMobileService() {
        this.mobileServiceStateListener = new MobileServiceStateListener(this.context, new NetworkInfoProcessor(this.stateChangeReceiver));
        this.telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        // data activity, data connection state and signal strengths
        this.telephonyManager.listen(this.mobileServiceStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE
                | PhoneStateListener.LISTEN_DATA_ACTIVITY | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * Both fields are cleared, so a second call, or a call before any start, does nothing.
     */
    private void unregMobileService() {
        if (this.telephonyManager != null && this.mobileServiceStateListener != null) {
            this.telephonyManager.listen(this.mobileServiceStateListener, PhoneStateListener.LISTEN_NONE);
            this.mobileServiceStateListener = null;
            this.telephonyManager = null;
        }
    }

    /**
     * Returns false when neither flag is set. When only mobile is on, it returns true without a
     * query. When the Wi-Fi flag is on, it asks ConnectivityManager again whether Wi-Fi is
     * connected right now.
     */
    public boolean isNetworkAvailable() {
        if (this.isWifiOn || this.isMobileDataOn) {
            return !this.isWifiOn || ((ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        }
        return false;
    }
}
