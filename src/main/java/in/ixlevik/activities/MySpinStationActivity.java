/*
 * Station list screen that takes its list from the application rather than from the Intent, and
 * otherwise keeps the base connection and night handling, with back ignored while connected.
 */
package in.ixlevik.activities;

import android.os.Bundle;

import com.bosch.myspin.serversdk.MySpinServerSDK;

import in.ixlevik.AppApplication;
import in.ixlevik.R;
import in.ixlevik.models.StationModel;
import in.ixlevik.utils.Logger;

import java.util.List;

public class MySpinStationActivity extends BaseActivity {

    public static final String EXTRA_STATION_LIST = "mStationListData";

    /**
     * Null when the application's list is null or empty, so getStationList returns null rather
     * than an empty list in those cases.
     */
    private List<StationModel> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myspin_station);
        if (AppApplication.getInstance().getStationList() != null && AppApplication.getInstance().getStationList().size()
        > 0){
            mList = AppApplication.getInstance().getStationList();
        }
        Logger.show("Station Loaded");
    }

    /**
     * Returns the station list held by the application
     */
    public List<StationModel> getStationList() {
        return mList;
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
