/*
 * A plain mutable holder of the last network type, signal level and network class. Each setter
 * changes only its own field, so setNetworkType leaves networkClass untouched. Code that needs the
 * two to match must derive the class itself, as Utils.getNetworkClass does from a type.
 */
package com.bosch.internal.networkmanager.models;

import com.bosch.internal.networkmanager.datattypes.NetworkClass;
import com.bosch.internal.networkmanager.datattypes.NetworkType;
import com.bosch.internal.networkmanager.datattypes.SignalLevel;

/**
 * The last known network type, signal level and network class. A new instance starts with all
 * three unknown, never null.
 */
public class NetworkInfo {
    private NetworkType networkType = NetworkType.UNKNOWN;
    private SignalLevel level = SignalLevel.NO_SIGNAL_OR_UNKNOWN;
    private NetworkClass networkClass = NetworkClass.UNKNOWN;

    public NetworkInfo() {
    }

    public NetworkType getNetworkType() {
        return this.networkType;
    }

    /**
     * A null argument is stored as is, replacing the non-null default.
     */
    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    public SignalLevel getLevel() {
        return this.level;
    }

    public void setSignalLevel(SignalLevel level) {
        this.level = level;
    }

    public NetworkClass getNetworkClass() {
        return this.networkClass;
    }

    public void setNetworkClass(NetworkClass networkClass) {
        this.networkClass = networkClass;
    }
}
