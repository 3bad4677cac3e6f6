/*
 * Home screen for the in-car display that relies wholly on the base class for connection and night
 * handling and adds logging around each lifecycle step. Each override calls super first, so the
 * base registrations still run.
 */
package in.ixlevik.activities;

import android.os.Bundle;

import com.bosch.myspin.serversdk.MySpinServerSDK;

import in.ixlevik.R;
import in.ixlevik.utils.Logger;

public class MySpinHomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.show("onCreate() HOME_ACT");
        setContentView(R.layout.activity_myspin_home);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.show("onResume() HOME_ACT");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.show("onPause() HOME_ACT");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.show("onStart() HOME_ACT");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.show("onStop() HOME_ACT");
    }

    /**
     * Back does nothing while connected and only leaves once disconnected.
     */
    @Override
    public void onBackPressed() {
        if (!MySpinServerSDK.sharedInstance().isConnected()){
            super.onBackPressed();
        }
    }

    /**
     * Night mode has no visual effect here.
     */
    @Override
    protected void onNightModeToggle(boolean nightMode) {
    }

}
