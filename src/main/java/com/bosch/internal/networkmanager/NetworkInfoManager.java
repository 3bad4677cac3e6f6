/*
 * Process-wide holder of one NetworkInfo model, which is created empty on first use. The getters
 * return null and the setters return false only when the model has been replaced by null through
 * setNetworkInfo. Otherwise each getter or setter delegates to the model. NetworkInfoProcessor
 * captures the model reference when it is constructed and writes to it directly, and that is how
 * NetworkHandler's getters see the updates.
 */
package com.bosch.internal.networkmanager;

import com.bosch.internal.networkmanager.datattypes.NetworkClass;
import com.bosch.internal.networkmanager.datattypes.NetworkType;
import com.bosch.internal.networkmanager.datattypes.SignalLevel;
import com.bosch.internal.networkmanager.models.NetworkInfo;

public final class NetworkInfoManager {
    private static NetworkInfoManager mInfoManager;
    private NetworkInfo mNetworkInfo = new NetworkInfo();

    private NetworkInfoManager() {
    }

    public static NetworkInfoManager getInstance() {
        if (mInfoManager == null) {
            mInfoManager = new NetworkInfoManager();
        }
        return mInfoManager;
    }

    /**
     * Returns the live model, so a caller that changes it changes the shared state.
     */
    public NetworkInfo getNetworkInfo() {
        return this.mNetworkInfo;
    }

    /**
     * Processors that were already constructed keep the old reference, so their later updates do
     * not reach a model installed here.
     */
    public void setNetworkInfo(NetworkInfo info) {
        this.mNetworkInfo = info;
    }

    public NetworkType getNetworkType() {
        if (this.mNetworkInfo != null) {
            return this.mNetworkInfo.getNetworkType();
        }
        return null;
    }

    public SignalLevel getSignalLevel() {
        if (this.mNetworkInfo != null) {
            return this.mNetworkInfo.getLevel();
        }
        return null;
    }

    public NetworkClass getNetworkClass() {
        if (this.mNetworkInfo != null) {
            return this.mNetworkInfo.getNetworkClass();
        }
        return null;
    }

    /**
     * The three setters fail only when the model is null. On success the value is written straight
     * through to the model.
     */
    public boolean setNetworkType(NetworkType type) {
        if (this.mNetworkInfo == null) {
            return false;
        }
        this.mNetworkInfo.setNetworkType(type);
        return true;
    }

    public boolean setSignalLevel(SignalLevel level) {
        if (this.mNetworkInfo == null) {
            return false;
        }
        this.mNetworkInfo.setSignalLevel(level);
        return true;
    }

    public boolean setNetworkClass(NetworkClass networkClass) {
        if (this.mNetworkInfo == null) {
            return false;
        }
        this.mNetworkInfo.setNetworkClass(networkClass);
        return true;
    }
}
