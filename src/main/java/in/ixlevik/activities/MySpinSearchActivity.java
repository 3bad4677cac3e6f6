/*
 * Search screen for the in-car display: it only inflates its layout, gives night mode no effect,
 * and ignores back while the MySpin connection is up.
 */
package in.ixlevik.activities;

import android.os.Bundle;

import com.bosch.myspin.serversdk.MySpinServerSDK;

import in.ixlevik.R;

public class MySpinSearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myspin_search);
    }

    @Override
    protected void onNightModeToggle(boolean nightMode) {
    }

    @Override
    public void onBackPressed() {
        if (!MySpinServerSDK.sharedInstance().isConnected()){
            super.onBackPressed();
        }
    }
}
