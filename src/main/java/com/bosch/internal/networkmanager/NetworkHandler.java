/*
 * Singleton entry point to the library. registerApplication must succeed before
 * registerForNetworkStateChange, which creates a NetworkStateReceiver for connectivity broadcasts
 * and registers it on the stored Application context. The getters read the NetworkInfoManager
 * singleton, whose model is updated by the processors behind that receiver. isNetworkAvailable
 * asks the current receiver instead.
 */
package com.bosch.internal.networkmanager;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.bosch.internal.networkmanager.datattypes.NetworkClass;
import com.bosch.internal.networkmanager.datattypes.NetworkType;
import com.bosch.internal.networkmanager.datattypes.SignalLevel;
import com.bosch.internal.networkmanager.interfaces.NetworkStateChangeListener;

public final class NetworkHandler {
    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static NetworkHandler mNetworkHandler;
    private Context appContext;
    /**
     * True only after the most recent registerApplication call received an Application instance.
     */
    boolean isRegistered;
    private NetworkInfoManager mNetworkInfoManager;
    private NetworkStateReceiver stateReceiver;

    private NetworkHandler() {
    }

    public static NetworkHandler getInstance() {
        if (mNetworkHandler == null) {
            mNetworkHandler = new NetworkHandler();
        }
        return mNetworkHandler;
    }

    /**
     * Accepts only an Application instance. Any other Context returns false and clears
     * isRegistered but leaves an earlier stored appContext in place.
     */
    public boolean registerApplication(Context app) {
        if (app instanceof Application) {
            this.appContext = app;
            this.isRegistered = true;
        } else {
            this.isRegistered = false;
        }
        return this.isRegistered;
    }

    public boolean registerForNetworkStateChange(NetworkStateChangeListener listener) {
        // Without a successful registerApplication, nothing is registered and the caller gets
        // false.
        if (!this.isRegistered || this.appContext == null) {
            return false;
        }
        // Each call replaces the receiver of an earlier call, so only one is ever registered.
        unregisterNetworkStateChange();
        this.stateReceiver = new NetworkStateReceiver(this.appContext, listener);
        this.appContext.registerReceiver(this.stateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        return true;
    }

    public void unregisterNetworkStateChange() {
        // Does nothing when no receiver exists or when isRegistered is false.
        if (this.isRegistered && this.stateReceiver != null) {
            this.appContext.unregisterReceiver(this.stateReceiver);
            this.stateReceiver = null;
        }
    }

    public NetworkType getNetworkType() {
        // The getters go to the singleton on every call and return null whenever its model has
        // been set to null.
        this.mNetworkInfoManager = NetworkInfoManager.getInstance();
        return this.mNetworkInfoManager.getNetworkType();
    }

    public SignalLevel getSignalLevel() {
        this.mNetworkInfoManager = NetworkInfoManager.getInstance();
        return this.mNetworkInfoManager.getSignalLevel();
    }

    public NetworkClass getNetworkClass() {
        this.mNetworkInfoManager = NetworkInfoManager.getInstance();
        return this.mNetworkInfoManager.getNetworkClass();
    }

    /**
     * Returns false while no receiver is registered. Otherwise it reflects the receiver's last
     * seen connectivity flags.
     */
    public boolean isNetworkAvailable() {
        if (this.stateReceiver != null) {
            return this.stateReceiver.isNetworkAvailable();
        }
        return false;
    }
}
