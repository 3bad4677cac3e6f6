package com.bosch.internal.networkmanager.interfaces;

import com.bosch.internal.networkmanager.NetworkMessage;

/**
 * Receives the messages a NetworkInfoProcessor raises when the network type or signal changes.
 */
public interface NetworkStateChangeListener {
    void onNetworkInfoChanged(NetworkMessage networkMessage);
}
