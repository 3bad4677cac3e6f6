/*
 * Screen that shows a country list passed in its starting Intent and ends the app session on a
 * MySpin disconnect. It overrides the base connection callback, so it does not recreate on state
 * changes, and it registers for connection events from onResume to onPause on top of the base
 * class's onStart to onStop registration.
 */
package in.ixlevik.activities;

import android.content.Intent;
import android.os.Bundle;

import com.bosch.myspin.serversdk.MySpinServerSDK;

import in.ixlevik.AppApplication;
import in.ixlevik.R;
import in.ixlevik.models.CountryModel;
import in.ixlevik.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class MySpinCountryActivity extends BaseActivity implements
        MySpinServerSDK.ConnectionStateListener {

    public static final String EXTRA_COUNTRY_LIST = "mCountryListData";

    /**
     * Stays null when the Intent carries no country extra, and getCountryList then returns null.
     */
    private List<CountryModel> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myspin_country);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(EXTRA_COUNTRY_LIST)) {
                mList = (ArrayList<CountryModel>) intent
                        .getSerializableExtra(EXTRA_COUNTRY_LIST);
                Logger.show(mList.size());
            }
        }
        Logger.show("Country Loaded");
    }

    /**
     * Returns the country list passed with the intent
     */
    public List<CountryModel> getCountryList() {
        return mList;
    }

    @Override
    protected void onNightModeToggle(boolean nightMode) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            MySpinServerSDK.sharedInstance().registerConnectionStateListener(this);
        } catch (Exception e){}
    }
    @Override
    protected void onPause() {
        super.onPause();
        try {
            MySpinServerSDK.sharedInstance().unregisterConnectionStateListener(this);
        } catch (Exception e){}
    }


    /**
     * Replaces the base recreate logic: a disconnect is handed to AppApplication.stop(true) and a
     * connect does nothing.
     */
    @Override
    public void onConnectionStateChanged(boolean isConnected) {
        if (!isConnected){
            try {
                AppApplication.getInstance().stop(true);
            } catch (Exception e){}
        }
    }

    /**
     * Back is ignored while connected and only works once disconnected.
     */
    @Override
    public void onBackPressed() {
        if (!MySpinServerSDK.sharedInstance().isConnected()){
            super.onBackPressed();
        }
    }


}
