/*
 * Keeps fragments in step with the vehicle's night flag while a head unit is connected. onResume
 * registers this fragment for the is-night key only when MySpinServerSDK reports a connection, and
 * then applies the current mode. onPause unregisters the fragment under the same check. The
 * listener callback and resetNightMode both take the mode from AppApplication.isDarkHere rather
 * than from the received data, and hand it to the subclass hook onNightModeToggle.
 */
package in.ixlevik.fragments;

import androidx.fragment.app.Fragment;

import com.bosch.myspin.serversdk.MySpinException;
import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.bosch.myspin.serversdk.VehicleDataListener;
import com.bosch.myspin.serversdk.vehicledata.MySpinVehicleData;

import in.ixlevik.AppApplication;
import in.ixlevik.utils.Logger;
import in.ixlevik.utils.MySpinVehicleDataKeys;

public abstract class BaseFragment extends Fragment implements VehicleDataListener {

    @Override
    public void onResume() {
        super.onResume();
        Logger.show("onResume()");
        if (MySpinServerSDK.sharedInstance().isConnected()) {
            Logger.show("onResume() isConnected");
            try {
                // Registration is followed at once by resetNightMode, so the current state is
                // applied now; later changes arrive through onVehicleDataUpdate.
                MySpinServerSDK.sharedInstance().registerVehicleDataListenerForKey(this, MySpinVehicleDataKeys.VEHICLE_DATA_KEY_IS_NIGHT);
                resetNightMode();
            } catch (MySpinException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.show("onPause()");
        if (MySpinServerSDK.sharedInstance().isConnected()) {
            Logger.show("onPause() isConnected");
            try {
                // Mirrors the registration in onResume and sits behind the same connection check.
                MySpinServerSDK.sharedInstance().unregisterVehicleDataListener(this);
            } catch (MySpinException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onVehicleDataUpdate(long key, MySpinVehicleData data) {
        try {
            Logger.show("onVehicleDataUpdate: " + key);
            if (key == MySpinVehicleDataKeys.VEHICLE_DATA_KEY_IS_NIGHT) {
                Logger.show("onVehicleDataUpdate: ");
                if (AppApplication.getInstance().isDarkHere()) {
                    onNightModeToggle(true);
                } else {
                    onNightModeToggle(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the current mode without a vehicle-data event, as onResume does after it registers.
     * It uses the same isDarkHere lookup and exception handling as onVehicleDataUpdate.
     */
    public void resetNightMode() {
        try {
            Logger.show("Non_Listener Night Mode");
            if (AppApplication.getInstance().isDarkHere()) {
                onNightModeToggle(true);
            } else {
                onNightModeToggle(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called with true when AppApplication reports dark and false otherwise: once per connected
     * resume and once per is-night update.
     */
    protected abstract void onNightModeToggle(boolean isDarkHere);
}
