package com.bosch.internal.networkmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.bosch.internal.networkmanager.datattypes.NetworkType;
import com.bosch.internal.networkmanager.datattypes.SignalLevel;

/**
 * Feeds Wi-Fi RSSI and scan broadcasts into a NetworkInfoProcessor as network type WIFI and a
 * SignalLevel, the way MobileServiceStateListener does for telephony callbacks.
 */
final class WiFiServiceStateListener extends BroadcastReceiver {
    private Context mContext;
    private NetworkInfoProcessor mProcessor;

    public WiFiServiceStateListener(Context mContext, NetworkInfoProcessor infoProcessor) {
        this.mContext = mContext;
        this.mProcessor = infoProcessor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!WifiManager.RSSI_CHANGED_ACTION.equals(action) && !WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            return;
        }
        int rssi;
        // RSSI_CHANGED carries the new value; a scan result does not, so the connection info is
        // asked instead.
        if (intent.hasExtra(WifiManager.EXTRA_NEW_RSSI)) {
            rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, Integer.MIN_VALUE);
        } else {
            WifiManager wifiManager = (WifiManager) this.mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            rssi = wifiManager.getConnectionInfo().getRssi();
        }
        // Five steps, 0 to 4, in the order of SignalLevel's values; 0 is NO_SIGNAL_OR_UNKNOWN.
        SignalLevel mLevel = SignalLevel.values()[WifiManager.calculateSignalLevel(rssi, 5)];
        // Reported on every broadcast, like the mobile listener; the processor stays silent when
        // the type repeats.
        this.mProcessor.onNetworkTypeChanged(NetworkType.WIFI);
        this.mProcessor.onSignalStrengthChanged(mLevel);
    }

    /**
     * NetworkStateReceiver calls this when Wi-Fi disconnects and before it unregisters the
     * receiver, so the processor sees the type drop to UNKNOWN.
     */
    protected void onServiceDisabled() {
        this.mProcessor.onNetworkTypeChanged(NetworkType.UNKNOWN);
    }
}
