// Stand-in for the myspin head-unit SDK, which no registry serves: the listener told when the
// head unit sends a new vehicle value.
package com.bosch.myspin.serversdk;

import com.bosch.myspin.serversdk.vehicledata.MySpinVehicleData;

/**
 * Receives vehicle values for the keys it was registered for.
 */
public interface VehicleDataListener {

    void onVehicleDataUpdate(long key, MySpinVehicleData data);
}
