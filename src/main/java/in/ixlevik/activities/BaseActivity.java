/*
 * Base for the in-car screens: it tracks the MySpin connection and rebuilds the activity whenever
 * the live state no longer matches the one it was created under, and it forwards the vehicle's
 * night flag to subclasses. Creation records the connection state; onStart registers for
 * connection changes and onStop drops that registration, while onResume and onPause do the same
 * for night-mode vehicle data. Subclasses only implement onNightModeToggle and get the current
 * night state on each resume while connected and on each night update.
 */
package in.ixlevik.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bosch.myspin.serversdk.MySpinException;
import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.bosch.myspin.serversdk.VehicleDataListener;
import com.bosch.myspin.serversdk.vehicledata.MySpinVehicleData;

import in.ixlevik.AppApplication;
import in.ixlevik.utils.Logger;
import in.ixlevik.utils.MySpinVehicleDataKeys;

public abstract class BaseActivity extends AppCompatActivity implements VehicleDataListener, MySpinServerSDK
        .ConnectionStateListener {
    /**
     * Connection state read in onCreate; any later mismatch with the live state triggers
     * recreate(), so the new instance records the new state.
     */
    private boolean wasConnectedOnCreate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wasConnectedOnCreate = MySpinServerSDK.sharedInstance().isConnected();

    }

    /**
     * Both branches recreate only when the new state differs from the one recorded at creation and
     * the activity is not finishing, e.g. created while disconnected (false) and then connected
     * (true) gives a recreate, while a repeated false does not.
     */
    @Override
    public void onConnectionStateChanged(boolean connected) {
        if (connected){
            if (!isFinishing()){
                if (connected != wasConnectedOnCreate) {
                    recreate();
                    Logger.show("ONConnection ReCreated: "+connected);
                }
            }
        } else {
            try {
                if (!isFinishing()){
                    Logger.show("ONConnection ConnectionState: "+connected+" "
                            +"AcivityVal: "+wasConnectedOnCreate);
                    if (connected != wasConnectedOnCreate) {
                        recreate();
                    }
                    Logger.show("ONConnection ReCreated: "+connected);
                }
            } catch (Exception e){e.printStackTrace();}
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            Logger.show("Base onStart");
            MySpinServerSDK.sharedInstance().registerConnectionStateListener(this);
            // Catches a change that happened while the activity was stopped and unregistered,
            // since no callback arrived in that time.
            if (wasConnectedOnCreate != MySpinServerSDK.sharedInstance().isConnected()) {
                recreate();
            }
        } catch (Exception e){e.printStackTrace();}
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            Logger.show("Base onStop");
            MySpinServerSDK.sharedInstance().unregisterConnectionStateListener(this);
        } catch (Exception e){e.printStackTrace();}
    }
    @Override
    protected void onResume() {
        super.onResume();
        Logger.show("onResume()");
        // Register as data listener to receive vehicle data updates for Night Mode (key 3)
        if (MySpinServerSDK.sharedInstance().isConnected()) {
            Logger.show("onResume() isConnected");
            try {
                // Listens only for the night key; resetNightMode then applies the current state at
                // once instead of waiting for the first update.
                MySpinServerSDK.sharedInstance().registerVehicleDataListenerForKey(this, MySpinVehicleDataKeys.VEHICLE_DATA_KEY_IS_NIGHT);
                resetNightMode();
            } catch (MySpinException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.show("onPause()");
        // Stop listening for vehicle data updates
        if (MySpinServerSDK.sharedInstance().isConnected()) {
            Logger.show("onPause() isConnected");
            try {
                MySpinServerSDK.sharedInstance().unregisterVehicleDataListener(this);
            } catch (MySpinException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onVehicleDataUpdate(long dataIdentifier, MySpinVehicleData data) {

        try {
            Logger.show("onVehicleDataUpdate: "+dataIdentifier);
            // The delivered data value is not read; the night state comes from
            // AppApplication.isDarkHere(), and updates for other keys are ignored.
            if (dataIdentifier == MySpinVehicleDataKeys.VEHICLE_DATA_KEY_IS_NIGHT) {

                Logger.show("onVehicleDataUpdate: ");

                if (AppApplication.getInstance().isDarkHere())
                    onNightModeToggle(true);
                else onNightModeToggle(false);

            }
        }  catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Pushes the current isDarkHere() state to the subclass without waiting for vehicle data;
     * onResume calls it right after registering.
     */
    public void resetNightMode(){
        try {
            Logger.show("Non_Listener Night Mode");
             if (AppApplication.getInstance().isDarkHere()) onNightModeToggle(true);
             else onNightModeToggle(false);
        } catch (Exception e){e.printStackTrace();}
    }

    /**
     * Subclasses have to implement this method to toggle the Night Mode.
     *
     * @param nightMode true, if Night Mode is enabled
     */
    protected abstract void onNightModeToggle(boolean nightMode);

}
