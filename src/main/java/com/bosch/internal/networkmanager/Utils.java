/*
 * Maps a NetworkType to its mobile generation with one static switch; the class holds no state and
 * cannot be instantiated.
 */
package com.bosch.internal.networkmanager;

import com.bosch.internal.networkmanager.datattypes.NetworkClass;
import com.bosch.internal.networkmanager.datattypes.NetworkType;

final class Utils {

    private Utils() {
    }

    /**
     * Groups a network type into its generation. Wi-Fi and unknown types give UNKNOWN.
     */
    static NetworkClass getNetworkClass(NetworkType networkType) {
        // A null type throws NullPointerException here, because a switch on an enum dereferences
        // it.
        switch (networkType) {
            case GPRS:
            case EDGE:
            case CDMA:
            case _1xRTT:
            case IDEN:
                return NetworkClass._2G;
            case UMTS:
            case EVDO:
            case EVDO_A:
            case HSDPA:
            case HSUPA:
            case HSPA:
            case EVDO_B:
            case EHRPD:
            case HSPAP:
                return NetworkClass._3G;
            case LTE:
                return NetworkClass._4G;
            // Only UNKNOWN and WIFI reach this branch, so Wi-Fi gives class id 0.
            default:
                return NetworkClass.UNKNOWN;
        }
    }
}
