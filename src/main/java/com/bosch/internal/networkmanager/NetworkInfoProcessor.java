/*
 * Turns network type and signal level updates into NetworkMessage notifications for a
 * NetworkStateChangeListener and records each new value in the shared NetworkInfo model. Each
 * update first reads the value stored by the previous update, sends at most one message, and only
 * then stores the new value, so that the next update is compared against this one. The model is
 * taken from NetworkInfoManager when the processor is constructed.
 */
package com.bosch.internal.networkmanager;

import android.util.Log;

import com.bosch.internal.networkmanager.datattypes.NetworkType;
import com.bosch.internal.networkmanager.datattypes.SignalLevel;
import com.bosch.internal.networkmanager.interfaces.NetworkStateChangeListener;
import com.bosch.internal.networkmanager.models.NetworkInfo;

final class NetworkInfoProcessor {
    /**
     * The same object held by NetworkInfoManager. NetworkStateReceiver creates a new processor for
     * each service start, and all of them write to this one model.
     */
    private NetworkInfo networkInfo;
    private NetworkStateChangeListener stateChangeReceiver;

    public NetworkInfoProcessor(NetworkStateChangeListener stateChangeReceiver) {
        this.stateChangeReceiver = stateChangeReceiver;
        this.networkInfo = NetworkInfoManager.getInstance().getNetworkInfo();
    }

    public void onSignalStrengthChanged(SignalLevel signalLevel) {
        // Requires the stored level and the argument to be non-null, because both are dereferenced
        // here.
        int previousLevel = this.networkInfo.getLevel().getValue();
        int currentLevel = signalLevel.getValue();
        // No signal is checked first. Every other update below NORMAL reports POOR_SIGNAL again,
        // not just the first one.
        if (currentLevel == SignalLevel.NO_SIGNAL_OR_UNKNOWN.getValue()) {
            this.stateChangeReceiver.onNetworkInfoChanged(NetworkMessage.NO_SIGNAL);
        } else if (currentLevel < SignalLevel.NORMAL.getValue()) {
            this.stateChangeReceiver.onNetworkInfoChanged(NetworkMessage.POOR_SIGNAL);
        } else if (currentLevel >= SignalLevel.NORMAL.getValue()) {
            // Sends a message only when the level crosses upward: the previous value was below
            // NORMAL's and the new one is above it. An update that moves between values at or
            // above NORMAL sends nothing.
            if (currentLevel > previousLevel && previousLevel < SignalLevel.NORMAL.getValue()) {
                this.stateChangeReceiver.onNetworkInfoChanged(NetworkMessage.SIGNAL_LEVEL_IMPROVED);
            }
        }
        // Stored after any message, so the next call compares against this value.
        this.networkInfo.setSignalLevel(signalLevel);
    }

    public void onNetworkTypeChanged(NetworkType networkType) {
        // The first matching branch wins. A current EDGE, GPRS or CDMA type sends POOR_NETWORK on
        // every update, even when the previous type was also one of them. Leaving one of those
        // types sends NETWORK_IMPROVED, which is tested before both UNKNOWN checks.
        int previousNetwork = this.networkInfo.getNetworkType().getNetworkId();
        int currentNetwork = networkType.getNetworkId();
        if (currentNetwork == NetworkType.EDGE.getNetworkId() || currentNetwork == NetworkType.GPRS.getNetworkId()
                || currentNetwork == NetworkType.CDMA.getNetworkId()) {
            this.stateChangeReceiver.onNetworkInfoChanged(NetworkMessage.POOR_NETWORK);
        } else if (previousNetwork == NetworkType.EDGE.getNetworkId() || previousNetwork == NetworkType.GPRS.getNetworkId()
                || previousNetwork == NetworkType.CDMA.getNetworkId()) {
            this.stateChangeReceiver.onNetworkInfoChanged(NetworkMessage.NETWORK_IMPROVED);
        } else if (previousNetwork == NetworkType.UNKNOWN.getNetworkId()
                && currentNetwork != NetworkType.UNKNOWN.getNetworkId()) {
            this.stateChangeReceiver.onNetworkInfoChanged(NetworkMessage.NETWORK_AVAILABLE);
        } else if (currentNetwork == NetworkType.UNKNOWN.getNetworkId()) {
            this.stateChangeReceiver.onNetworkInfoChanged(NetworkMessage.NO_NETWORK);
        }
        this.networkInfo.setNetworkType(networkType);
        // The class is recomputed from the new type on every call, so type and class stay
        // consistent in the model.
        this.networkInfo.setNetworkClass(Utils.getNetworkClass(networkType));
    }

    /**
     * Logs whether the level went up, went down or stayed the same, by comparing getValue results.
     * Nothing is sent to the listener.
     */
    private void compareLevels(SignalLevel currentLevel, SignalLevel oldLevel) {
        int oldValue = oldLevel.getValue();
        int newValue = currentLevel.getValue();
        if (newValue < oldValue) {
            Log.e("Signal", "dropped...");
        } else if (newValue > oldValue) {
            Log.e("Signal", "increased...");
        } else {
            Log.e("Signal", "no change...");
        }
    }

    /**
     * Compares network ids numerically, so "increased" means a higher id and not necessarily a
     * faster network.
     */
    private void compareNetworks(NetworkType newValue, NetworkType lastValue) {
        int lastNetwork = lastValue.getNetworkId();
        int thisNetwork = newValue.getNetworkId();
        if (thisNetwork < lastNetwork) {
            Log.e("Signal", "dropped...");
        } else if (thisNetwork > lastNetwork) {
            Log.e("Signal", "increased...");
        } else {
            Log.e("Signal", "no change...");
        }
    }
}
