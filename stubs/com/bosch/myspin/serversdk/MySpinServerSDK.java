// Stand-in for the myspin head-unit SDK, which no registry serves: the link to a car's head unit.
// Not connected until a run or a test connects a head unit with setConnected(true); the head unit's
// vehicle values are set with setVehicleData. Listeners are called on the calling thread.
package com.bosch.myspin.serversdk;

import android.app.Application;
import android.app.Dialog;

import com.bosch.myspin.serversdk.vehicledata.MySpinVehicleData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MySpinServerSDK {

    /**
     * Told when the head unit connects or disconnects.
     */
    public interface ConnectionStateListener {
        void onConnectionStateChanged(boolean connected);
    }

    private static final MySpinServerSDK INSTANCE = new MySpinServerSDK();

    private volatile boolean connected;
    private final Map<Long, MySpinVehicleData> vehicleData = new HashMap<>();
    private final Set<ConnectionStateListener> connectionListeners = new LinkedHashSet<>();
    private final Map<Long, Set<VehicleDataListener>> dataListeners = new HashMap<>();

    private MySpinServerSDK() {
    }

    public static MySpinServerSDK sharedInstance() {
        return INSTANCE;
    }

    /** Accepted; the stand-in needs nothing from the application. */
    public void registerApplication(Application application) {
    }

    /** Accepted; the stand-in shows no screen of its own, so the dialog needs no adapting. */
    public void registerDialog(Dialog dialog) {
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized void registerConnectionStateListener(ConnectionStateListener listener) {
        connectionListeners.add(listener);
    }

    public synchronized void unregisterConnectionStateListener(ConnectionStateListener listener) {
        connectionListeners.remove(listener);
    }

    public synchronized void registerVehicleDataListenerForKey(VehicleDataListener listener, long key)
            throws MySpinException {
        Set<VehicleDataListener> listeners = dataListeners.get(key);
        if (listeners == null) {
            listeners = new LinkedHashSet<>();
            dataListeners.put(key, listeners);
        }
        listeners.add(listener);
    }

    /** Removes the listener from every key it was registered for. */
    public synchronized void unregisterVehicleDataListener(VehicleDataListener listener)
            throws MySpinException {
        for (Set<VehicleDataListener> listeners : dataListeners.values()) {
            listeners.remove(listener);
        }
    }

    /** True when the head unit has sent a value for this key. */
    public synchronized boolean canAccessVehicleData(long key) {
        return vehicleData.containsKey(key);
    }

    /** The last value the head unit sent for this key, or null. */
    public synchronized MySpinVehicleData getVehicleData(long key) {
        return vehicleData.get(key);
    }

    /**
     * Simulates the head unit connecting (true) or disconnecting (false). The connection-state
     * listeners are told only when the state changes. Disconnecting also drops the vehicle values
     * the head unit had sent.
     */
    public void setConnected(boolean connected) {
        List<ConnectionStateListener> toTell;
        synchronized (this) {
            if (this.connected == connected) {
                return;
            }
            this.connected = connected;
            if (!connected) {
                vehicleData.clear();
            }
            toTell = new ArrayList<>(connectionListeners);
        }
        for (ConnectionStateListener listener : toTell) {
            listener.onConnectionStateChanged(connected);
        }
    }

    /**
     * Simulates a new process: no head unit, no vehicle values and no listeners. This instance
     * outlives each test's application, so tests call it between runs.
     */
    public synchronized void reset() {
        connected = false;
        vehicleData.clear();
        connectionListeners.clear();
        dataListeners.clear();
    }

    /**
     * Simulates the head unit sending a vehicle value (key 3 is night mode, its "value" "true" or
     * "false"). The listeners registered for the key are told.
     */
    public void setVehicleData(long key, MySpinVehicleData data) {
        List<VehicleDataListener> toTell;
        synchronized (this) {
            vehicleData.put(key, data);
            Set<VehicleDataListener> listeners = dataListeners.get(key);
            toTell = listeners == null ? new ArrayList<>() : new ArrayList<>(listeners);
        }
        for (VehicleDataListener listener : toTell) {
            listener.onVehicleDataUpdate(key, data);
        }
    }
}
