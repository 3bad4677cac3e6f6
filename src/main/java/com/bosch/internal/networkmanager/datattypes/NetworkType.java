package com.bosch.internal.networkmanager.datattypes;

/**
 * The kind of network currently carrying data. Mobile ids are the TelephonyManager NETWORK_TYPE_*
 * codes that MobileServiceStateListener maps; WIFI has an id outside that range.
 */
public enum NetworkType {
    UNKNOWN(0),
    GPRS(1),
    EDGE(2),
    UMTS(3),
    CDMA(4),
    EVDO(5),
    EVDO_A(6),
    _1xRTT(7),
    HSDPA(8),
    HSUPA(9),
    HSPA(10),
    IDEN(11),
    EVDO_B(12),
    LTE(13),
    EHRPD(14),
    HSPAP(15),
    WIFI(100);

    private int networkId;

    private NetworkType(int networkId) {
        this.networkId = networkId;
    }

    public int getNetworkId() {
        return this.networkId;
    }
}
