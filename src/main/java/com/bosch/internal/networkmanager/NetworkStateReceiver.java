package com.bosch.internal.networkmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bosch.internal.networkmanager.interfaces.NetworkStateChangeListener;

/**
 * Reacts to connectivity broadcasts by switching between a Wi-Fi listener and a telephony
 * listener. Each listener updates the shared network info.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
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
     * Leaves context and listener null. Only the two-argument constructor sets what the Wi-Fi and
     * mobile services use.
     */
    public NetworkStateReceiver() {
    }

    public void onReceive(Context receiverContext, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) receiverContext.getSystemService("connectivity");
        // 1 and 0 are ConnectivityManager TYPE_WIFI and TYPE_MOBILE.
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(1);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(0);
        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            // Both checks run before acting, so both flags are updated on every broadcast.
            boolean isWifiChanged = checkIfWifiStateChanged(wifiInfo);
            boolean isMobileChanged = checkIfMobileDataChanged(mobileInfo);
            if (isWifiChanged) {
                Log.e("Network Library", "Wi-Fi status" + (this.isWifiOn ? "ON" : "OFF"));
                // The mobile listener is detached before the Wi-Fi one starts, so two listeners
                // don't feed updates at once.
                if (this.isWifiOn) {
                    unregMobileService();
                    initWifiService();
                } else {
                    // onServiceDisabled runs before unregistering, so the drop to UNKNOWN is
                    // reported through the listener that is going away.
                    if (this.wifiServiceStateListener != null) {
                        this.wifiServiceStateListener.onServiceDisabled();
                    }
                    unregWifiService();
                }
            }
            // This block runs after the Wi-Fi block. If both come up in one broadcast, the mobile
            // listener replaces the Wi-Fi one just registered.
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

    private boolean checkIfWifiStateChanged(NetworkInfo wifiInfo) {
        if (wifiInfo == null) {
            return false;
        }
        boolean isConnected = wifiInfo.isConnected();
        // Reports true only on a transition. Both flags start false, so a first broadcast with
        // Wi-Fi disconnected counts as no change. Null info keeps the old flag.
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
        // Each listener gets a new processor, but all of them share one NetworkInfo, so earlier
        // values carry over across switches.
        this.wifiServiceStateListener = new WiFiServiceStateListener(this.context, new NetworkInfoProcessor(this.stateChangeReceiver));
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.RSSI_CHANGED");
        filter.addAction("android.net.wifi.SCAN_RESULTS");
        this.context.registerReceiver(this.wifiServiceStateListener, filter);
    }

    private void unregWifiService() {
        if (this.wifiServiceStateListener != null) {
            // The reference is cleared so a repeated call does nothing. Context throws
            // IllegalArgumentException if it is asked to unregister a receiver twice.
            this.context.unregisterReceiver(this.wifiServiceStateListener);
            this.wifiServiceStateListener = null;
        }
    }

    private void initMobileService() {
        this.mobileServiceStateListener = new MobileServiceStateListener(this.context, new NetworkInfoProcessor(this.stateChangeReceiver));
        this.telephonyManager = (TelephonyManager) this.context.getSystemService("phone");
        // data activity, data connection state and signal strengths
        this.telephonyManager.listen(this.mobileServiceStateListener, 448);
    }

    private void unregMobileService() {
        if (this.telephonyManager != null && this.mobileServiceStateListener != null) {
            // Event mask 0 (LISTEN_NONE) stops all callbacks for this listener.
            this.telephonyManager.listen(this.mobileServiceStateListener, 0);
            this.mobileServiceStateListener = null;
            this.telephonyManager = null;
        }
    }

    public boolean isNetworkAvailable() {
        if (this.isWifiOn || this.isMobileDataOn) {
            // With the Wi-Fi flag off, the mobile flag alone gives true. With the Wi-Fi flag on,
            // the live Wi-Fi connection state is queried again.
            return !this.isWifiOn || ((ConnectivityManager) this.context.getSystemService("connectivity")).getNetworkInfo(1).isConnected();
        }
        return false;
    }
}
