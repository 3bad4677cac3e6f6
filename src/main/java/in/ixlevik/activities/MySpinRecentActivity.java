/*
 * Recent-stations screen for the in-car display, with a toolbar whose back button closes it and
 * whose player button opens the player. If the last played station has no stream link yet, a
 * GetStationStreamLite loader is built with a listener that shows a progress dialog while loading
 * and opens the player once it completes; cancelling the dialog cancels the loader. The base
 * class's night updates switch the toolbar background.
 */
package in.ixlevik.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bosch.myspin.serversdk.MySpinServerSDK;

import in.ixlevik.AppApplication;
import in.ixlevik.R;
import in.ixlevik.asynctask.GetStationStreamLite;
import in.ixlevik.interfaces.OnDialogCancelListener;
import in.ixlevik.interfaces.OnStationDetailListener;
import in.ixlevik.models.StationModel;
import in.ixlevik.utils.ProgressDialogCustom;

public class MySpinRecentActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton backButton, playerButton;
    private TextView titleText;
    private RelativeLayout toolbar_bg;


    /**
     * Holds the loader of the latest fetch so the dialog's cancel callback can stop it; a new
     * fetch overwrites it.
     */
    private GetStationStreamLite streamLite;
    /**
     * Built on the first fetch start and reused for later fetches; stays null if no fetch ever
     * starts.
     */
    private ProgressDialogCustom progDialogCustom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myspin_recent);

        backButton = findViewById(R.id.id_myspin_toolbar_back_image_button);
        playerButton = findViewById(R.id.id_myspin_toolbar_player_image_button);
        titleText = findViewById(R.id.id_myspin_toolbar_title_text_view);
        toolbar_bg = findViewById(R.id.id_myspin_toolbar);

        backButton.setOnClickListener(this);
        playerButton.setOnClickListener(this);

        titleText.setText(R.string.tab_recent);
    }

    @Override
    protected void onNightModeToggle(boolean nightMode) {
        // Night picks the night toolbar color resource; day falls back to white.
        try {
            if (nightMode) {
                toolbar_bg.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.night_toolbar_color));
            } else {
                toolbar_bg.setBackgroundColor(Color.WHITE);
            }
        } catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onBackPressed() {
        if (!MySpinServerSDK.sharedInstance().isConnected()){
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.id_myspin_toolbar_back_image_button:
                    this.finish();
                    break;
                case R.id.id_myspin_toolbar_player_image_button:
                    // If AppApplication.isConnected() is false, the no-connectivity dialog appears
                    // and no playback step runs.
                    if (AppApplication.isConnected()) {
                        // A null or empty link both count as empty here, so the station is fetched
                        // before the player opens; if the last played model is null the call
                        // throws and the catch leaves the click without effect.
                        if (TextUtils.isEmpty(AppApplication.getInstance().getLastPlayedModel().getStreamLink()))
                            getStreamToPlay(AppApplication.getInstance().getLastPlayedModel());
                        else
                            startActivity(new Intent(getApplicationContext(), MySpinPlayerActivity.class));
                    } else {
                        AppApplication.getInstance().showMyspinNoInternetConnectivityDialogForButton(this);
                    }
                    break;
            }
        } catch (Exception e){}
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Null when no fetch has started; the catch covers that case.
        try {
            progDialogCustom.dismiss();
        } catch (Exception e){}
    }

    @SuppressWarnings("ConstantConditions")
    private void getStreamToPlay(StationModel stationModel) {
        try {
            streamLite = new GetStationStreamLite(stationModel, new OnStationDetailListener() {

                @Override
                public void onStart() {
                    try {
                        // Does nothing once the activity is finishing, since the dialog needs a
                        // live window.
                        if (!isFinishing()) {
                            if (progDialogCustom == null)
                                progDialogCustom = new ProgressDialogCustom(MySpinRecentActivity.this, new OnDialogCancelListener() {

                                    @Override
                                    public void onCancel() {
                                        try {
                                            if (!isFinishing()) {
                                                // Stops only the most recent loader, and only while
                                                // this activity is alive.
                                                if (streamLite != null) {
                                                    streamLite.cancel();
                                                }
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                            progDialogCustom.show();
                        }
                    } catch (Exception e) {}
                }

                @Override
                public void onComplete(StationModel stationModel, boolean isSuccess) {
                    // Kept apart from the navigation block so a failing dismiss cannot stop the
                    // player from opening.
                    try {
                        progDialogCustom.dismiss();
                    } catch (Exception e) {}
                    try {
                        // Completion opens the player without looking at isSuccess, unless the
                        // activity is finishing.
                        if (!isFinishing()) {
                            startActivity(new Intent(getApplicationContext(),
                                    MySpinPlayerActivity.class));
                        }
                    } catch (Exception e) {}
                }

                @Override
                public void onError() {
                    try {
                        progDialogCustom.dismiss();
                    } catch (Exception e) {}
                }

                @Override
                public void onCancel() {
                    try {
                        progDialogCustom.dismiss();
                    } catch (Exception e) {}
                }
            });
        } catch (Exception e){}
    }
}
