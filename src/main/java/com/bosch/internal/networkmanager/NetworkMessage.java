/*
 * The notifications that NetworkInfoProcessor sends to a NetworkStateChangeListener. Each constant
 * has an integer code and overrides toString with a human-readable description.
 */
package com.bosch.internal.networkmanager;

public enum NetworkMessage {
    /**
     * Sent whenever the signal level is NO_SIGNAL_OR_UNKNOWN, which includes a failed reflective
     * read.
     */
    NO_SIGNAL(0) {
        public String toString() {
            return "Signal Level is zero";
        }
    },
    POOR_SIGNAL(1) {
        public String toString() {
            return "Signal level is below the minimum limit set";
        }
    },
    SIGNAL_LEVEL_IMPROVED(2) {
        public String toString() {
            return "Signal level is above the minimum limit set after a POOR_SIGNAL message";
        }
    },
    NO_NETWORK(3) {
        public String toString() {
            return "No network found or Unidentified network";
        }
    },
    /**
     * Sent on every update whose type is EDGE, GPRS or CDMA.
     */
    POOR_NETWORK(4) {
        public String toString() {
            return "2G network found(EDGE/GPRS/CDMA/UMTS)";
        }
    },
    NETWORK_IMPROVED(5) {
        public String toString() {
            return "Network is improved";
        }
    },
    NETWORK_AVAILABLE(6) {
        public String toString() {
            return "Network is available";
        }
    };
    
    /**
     * Codes run from 0 to 6 in declaration order, so they equal each constant's ordinal. The
     * explicit value keeps a code stable if constants are reordered.
     */
    private int messageCode;

    private NetworkMessage(int messageCode) {
        this.messageCode = messageCode;
    }

    public int getMessageCode() {
        return this.messageCode;
    }
}
