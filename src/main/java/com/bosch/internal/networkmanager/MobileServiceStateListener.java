/*
 * Converts telephony callbacks into the library's own NetworkType and SignalLevel values and hands
 * them to a NetworkInfoProcessor, which decides which messages to send. A data connection change
 * maps the platform network type constant to a NetworkType and calls onNetworkTypeChanged. A
 * signal strength change reads a level through reflection, maps it to a SignalLevel and calls
 * onSignalStrengthChanged. Data activity is only logged. onServiceDisabled reports UNKNOWN when
 * mobile data goes away.
 */
package com.bosch.internal.networkmanager;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bosch.internal.networkmanager.datattypes.NetworkType;
import com.bosch.internal.networkmanager.datattypes.SignalLevel;

import java.lang.reflect.Method;

/**
 * Registered with TelephonyManager by NetworkStateReceiver only while mobile data is connected,
 * and detached again with LISTEN_NONE.
 */
final class MobileServiceStateListener extends PhoneStateListener {
    private static final String LTE_TAG = "LTE_Tag";
    /**
     * The name of the no-argument SignalStrength method that getSignalLevel looks up by
     * reflection.
     */
    private static final String SIGNAL_LEVEL = "getLevel";
    private Context mContext;
    private NetworkInfoProcessor mProcessor;

    /**
     * The processor receives every converted update, and through it the shared NetworkInfo model
     * is kept current.
     */
    public MobileServiceStateListener(Context mContext, NetworkInfoProcessor infoProcessor) {
        this.mContext = mContext;
        this.mProcessor = infoProcessor;
    }

    /**
     * Only logs the direction. Nothing is forwarded to the processor, so data activity never
     * produces a NetworkMessage.
     */
    @Override
    public void onDataActivity(int direction) {
        String activityString;
        switch (direction) {
            case TelephonyManager.DATA_ACTIVITY_NONE:
                activityString = "No Activity...";
                break;
            case TelephonyManager.DATA_ACTIVITY_IN:
                activityString = "Downloading...";
                break;
            case TelephonyManager.DATA_ACTIVITY_OUT:
                activityString = "Uploading...";
                break;
            case TelephonyManager.DATA_ACTIVITY_INOUT:
                activityString = "Uploading/Downloading...";
                break;
            case TelephonyManager.DATA_ACTIVITY_DORMANT:
                activityString = "Dormant...";
                break;
            default:
                activityString = "None";
                break;
        }
        Log.e("onDataActivity", activityString);
    }

    @Override
    public void onDataConnectionStateChanged(int state, int networkType) {
        // Starts as UNKNOWN, so a platform type constant that the switch below does not list is
        // reported as UNKNOWN.
        NetworkType mNetworkType = NetworkType.UNKNOWN;
        String stateString = "None";
        // The connection state only shapes the log text. The processor below is called whatever
        // the state is, including when it is disconnected.
        switch (state) {
            case TelephonyManager.DATA_DISCONNECTED:
                stateString = "Disconnected";
                break;
            case TelephonyManager.DATA_CONNECTING:
                stateString = "Connecting";
                break;
            case TelephonyManager.DATA_CONNECTED:
                stateString = "Connected";
                break;
            case TelephonyManager.DATA_SUSPENDED:
                stateString = "Suspended";
                break;
        }
        String typeString = "Unknown";
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                typeString = "Unknown";
                mNetworkType = NetworkType.UNKNOWN;
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                typeString = "GPRS";
                mNetworkType = NetworkType.GPRS;
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                typeString = "EDGE";
                mNetworkType = NetworkType.EDGE;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                typeString = "UMTS";
                mNetworkType = NetworkType.UMTS;
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                typeString = "CDMA";
                mNetworkType = NetworkType.CDMA;
                break;
            // EVDO_0 maps to NetworkType.EVDO, while EVDO_A and EVDO_B keep their own values.
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                typeString = "EVDO_0";
                mNetworkType = NetworkType.EVDO;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                typeString = "EVDO_A";
                mNetworkType = NetworkType.EVDO_A;
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                typeString = "1xRTT";
                mNetworkType = NetworkType._1xRTT;
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                typeString = "HSDPA";
                mNetworkType = NetworkType.HSDPA;
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                typeString = "HSUPA";
                mNetworkType = NetworkType.HSUPA;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                typeString = "HSPA";
                mNetworkType = NetworkType.HSPA;
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                typeString = "IDEN";
                mNetworkType = NetworkType.IDEN;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                typeString = "EVDO_B";
                mNetworkType = NetworkType.EVDO_B;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                typeString = "LTE";
                mNetworkType = NetworkType.LTE;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                typeString = "EHRPD";
                mNetworkType = NetworkType.EHRPD;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                typeString = "HSPAP";
                mNetworkType = NetworkType.HSPAP;
                break;
        }
        Log.e("DataConnectionState", typeString + ": " + stateString);
        // Called on every callback, even when the type has not changed. The processor compares the
        // new type with the stored one and decides whether a message is due.
        this.mProcessor.onNetworkTypeChanged(mNetworkType);
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        // Returns -1 when the reflective read fails.
        int level = getSignalLevel(signalStrength);
        // Any level other than 1 to 4 stays NO_SIGNAL_OR_UNKNOWN. For example, 0, or -1 from a
        // failed read, reaches the processor as NO_SIGNAL_OR_UNKNOWN and leads to a NO_SIGNAL
        // message.
        SignalLevel mLevel = SignalLevel.NO_SIGNAL_OR_UNKNOWN;
        switch (level) {
            case 1:
                mLevel = SignalLevel.WEAK;
                break;
            case 2:
                mLevel = SignalLevel.NORMAL;
                break;
            case 3:
                mLevel = SignalLevel.GOOD;
                break;
            case 4:
                mLevel = SignalLevel.EXCELLENT;
                break;
        }
        this.mProcessor.onSignalStrengthChanged(mLevel);
    }

    /**
     * Finds the declared method on SignalStrength, makes it accessible, invokes it on the given
     * instance and unboxes the Integer result. Any exception is caught, logged and turned into -1,
     * including a missing method, a refused access and a null result that fails on unboxing.
     */
    private int getSignalLevel(SignalStrength signalStrength) {
        int level;
        try {
            Method method = SignalStrength.class.getDeclaredMethod(SIGNAL_LEVEL);
            method.setAccessible(true);
            level = ((Integer) method.invoke(signalStrength)).intValue();
        } catch (Exception e) {
            Log.e(LTE_TAG, "Exception: " + e.toString());
            level = -1;
        }
        return level;
    }

    /**
     * NetworkStateReceiver calls this before it detaches the listener when mobile data
     * disconnects, so the processor sees a final UNKNOWN type.
     */
    protected void onServiceDisabled() {
        this.mProcessor.onNetworkTypeChanged(NetworkType.UNKNOWN);
    }
}
