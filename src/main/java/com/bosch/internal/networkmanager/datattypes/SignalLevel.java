package com.bosch.internal.networkmanager.datattypes;

/**
 * Signal strength in five steps. Values rise with the strength, so levels can be compared
 * through getValue().
 */
public enum SignalLevel {
    NO_SIGNAL_OR_UNKNOWN(0),
    WEAK(1),
    NORMAL(2),
    GOOD(3),
    EXCELLENT(4);

    private int value;

    private SignalLevel(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
