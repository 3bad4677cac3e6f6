package com.bosch.internal.networkmanager.datattypes;

/**
 * Mobile network generation derived from a NetworkType. The id is the generation number, 0 when
 * unknown (Wi-Fi included).
 */
public enum NetworkClass {
    UNKNOWN(0),
    _2G(2),
    _3G(3),
    _4G(4);

    private int networkClassId;

    private NetworkClass(int networkClassId) {
        this.networkClassId = networkClassId;
    }

    public int getNetworkClassId() {
        return this.networkClassId;
    }
}
