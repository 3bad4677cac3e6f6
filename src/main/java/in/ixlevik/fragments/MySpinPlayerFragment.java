/*
 * Shows a radio player screen for a myspin head unit. It binds the views in onCreateView, fills
 * them from the application's last played station, registers itself with the application singleton
 * for player events in onStart and asks for fresh metadata in onResume. Each reported state
 * updates the play button, the spinner, the favorite icon, the station texts and the artwork, and
 * some states also show dialogs. Artwork goes through Picasso into setupBackground, which tints
 * the image container with a Palette color. Two flags, reset in onResume and set again at the end
 * of each handled state, decide whether failure and network dialogs appear.
 */
package in.ixlevik.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import in.ixlevik.AppApplication;
import in.ixlevik.R;
import in.ixlevik.database.DataSource;
import in.ixlevik.interfaces.MediaPlayerCallback;
import in.ixlevik.models.MetadataModel;
import in.ixlevik.models.StationModel;
import in.ixlevik.utils.Logger;
import in.ixlevik.utils.PlayerStates;

/**
 * One instance serves as both the click listener for the three buttons and the
 * MediaPlayerCallback, so user taps and player events update the same view fields.
 */
public class MySpinPlayerFragment extends BaseFragment implements View.OnClickListener, MediaPlayerCallback {
    private ImageView stationImage;
    private TextView stationName;
    private TextView stationGenre;
    private TextView stationCity;
    private TextView stationBitrate;
    private TextView songData;
    private ImageButton backButton;
    private TextView mainPlayerTitle;
    private ImageButton favoriteButton;
    private ImageButton playingButton;
    private ProgressBar progressBar;
    private RelativeLayout stationImageContainer;
    private RelativeLayout toolbar_bg;

    private DataSource dataSource;
    /**
     * Set true in onResume and cleared at the end of each handled state change, so only a
     * PLAY_FAILED that arrives as the first event after a resume skips the failure dialog.
     */
    private boolean isAfterResume = false;
    /**
     * False after onResume and true after the first handled state change, so STOP_SUCCESSFUL shows
     * network dialogs only once an earlier event has come through since the resume.
     */
    private boolean shouldShowDialog = false;
    // Picasso holds its targets weakly, so the one in flight is kept here.
    private Target target;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the fragment is not attached, dataSource stays null; isInFavorite creates it on
        // first use.
        if (isAdded()) {
            dataSource = new DataSource(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field is assigned here, and the other methods use them without null checks,
        // so they must not run before this method.
        View view = inflater.inflate(R.layout.fragment_myspin_player, container, false);
        backButton = (ImageButton) view.findViewById(R.id.id_myspin_toolbar_back_image_button);
        mainPlayerTitle = (TextView) view.findViewById(R.id.id_myspin_toolbar_title_text_view);
        stationImage = (ImageView) view.findViewById(R.id.id_myspin_fp_image_view);
        stationImageContainer = (RelativeLayout) view.findViewById(R.id.id_myspin_fp_image_container);
        stationName = (TextView) view.findViewById(R.id.id_myspin_fp_station_name_data_tv);
        stationGenre = (TextView) view.findViewById(R.id.id_myspin_fp_genre_data_tv);
        stationCity = (TextView) view.findViewById(R.id.id_myspin_fp_city_data_tv);
        stationBitrate = (TextView) view.findViewById(R.id.id_myspin_fp_bitrate_data_tv);
        songData = (TextView) view.findViewById(R.id.id_myspin_fp_song_data_tv);
        favoriteButton = (ImageButton) view.findViewById(R.id.id_myspin_fp_favorite_button);
        playingButton = (ImageButton) view.findViewById(R.id.id_myspin_fp_playing_button);
        progressBar = (ProgressBar) view.findViewById(R.id.id_myspin_fp_progressbar);
        toolbar_bg = (RelativeLayout) view.findViewById(R.id.id_myspin_toolbar);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isAdded()) {

            backButton.setOnClickListener(this);
            playingButton.setOnClickListener(this);
            favoriteButton.setOnClickListener(this);
            try {
                // The default artwork is decoded synchronously so the container gets a Palette
                // tint before any station image loads; if decoding throws, the layout's own colors
                // stay.
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_station_default);
                if (icon != null && !icon.isRecycled()) {
                    setupBackground(icon);
                }
            } catch (Exception e) {

            }

            // Show the last played station, if any
            loadDefaultStation();
        }
    }

    /**
     * Fills the views from the application's last played model. A field with an empty value keeps
     * whatever text the view already has, while onMetaDataChange clears such fields. The play
     * button is put into its unselected state and the spinner is hidden. Any exception stops the
     * filling part way with no message.
     */
    private void loadDefaultStation(){
        try{
            // Check for last played station model, if any is available set those data to views
            StationModel lastPlayedModel= AppApplication.getInstance().getLastPlayedModel();
            if(lastPlayedModel==null){
                return;
            }
            if(!TextUtils.isEmpty(lastPlayedModel.getStationName())){
                stationName.setText(lastPlayedModel.getStationName());
            }
            if(!TextUtils.isEmpty(lastPlayedModel.getStationGenre())){
                stationGenre.setText(lastPlayedModel.getStationGenre());
            }
            playingButton.setSelected(false);
            if(!TextUtils.isEmpty(lastPlayedModel.getStationCity())){
                stationCity.setText(lastPlayedModel.getStationCity());
            }
            if(!TextUtils.isEmpty(lastPlayedModel.getStationGenre())){
                stationGenre.setText(lastPlayedModel.getStationGenre());
            }
            // A bitrate of "128" shows "128 Kbps". "0", or a value such as "abc" that fails to
            // parse and leaves bitrate at 0, shows an empty text.
            if(!TextUtils.isEmpty(lastPlayedModel.getStationBitrate())){
                int bitrate=0;
                try{
                    bitrate=Integer.parseInt(lastPlayedModel.getStationBitrate());
                }catch (Exception e){

                }
                if(bitrate==0){
                    stationBitrate.setText("");
                }else{
                    stationBitrate.setText(bitrate+" Kbps");
                }
            }else{
                stationBitrate.setText("");
            }
            // The URL image replaces the default artwork set in onActivityCreated only if the
            // download succeeds.
            if(!TextUtils.isEmpty(lastPlayedModel.getImageUrl())){
                getImageFromURL(lastPlayedModel.getImageUrl());
            }
            progressBar.setVisibility(View.GONE);
        }catch (Exception e){

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // We set interface to receive player callbacks in onStart life cycle method,
        // so that data can be passed to views without a delay.
        AppApplication.getInstance().setCallback(this);
    }

    @Override
    protected void onNightModeToggle(boolean isNightModeEnabled) {
        try {
            Logger.show("onNightModeToggle" + isNightModeEnabled);
            if (isNightModeEnabled) {
                toolbar_bg.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.night_toolbar_color));
            } else {
                // Day mode uses white for the toolbar; night mode uses the color resource.
                toolbar_bg.setBackgroundColor(Color.WHITE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.show("PLAYER onResume");
        // Both flags are reset before getMetadata, so whatever state event follows the resume is
        // treated as the first one and gets no dialog.
        isAfterResume = true;
        shouldShowDialog = false;

        Logger.show("Callback isAdded(): " + isAdded() + " isVisible: " + isVisible());
        Logger.show("Callback ClassName: " + getActivity().getClass().getName());

        // now update the ui with latest metadata i.e in background if something updated from Notification, then show in UI here
        AppApplication.getInstance().getMetadata();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.id_myspin_toolbar_back_image_button:
                try {
                    if (isAdded()) {
                        getActivity().finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.id_myspin_fp_playing_button:
                // The selected state means playing. It is set on PLAY_INITIATED and
                // PLAY_SUCCESSFUL and cleared on PLAY_FAILED and STOP_SUCCESSFUL. A tap stops or
                // replays but does not change the button itself, which waits for the next state
                // callback.
                if (playingButton.isSelected()) {
                    AppApplication.getInstance().stop(false);
                } else
                    AppApplication.getInstance().rePlay();
                break;
            case R.id.id_myspin_fp_favorite_button:
                // The icon flips only when the application call returns true, so a failed add or
                // remove leaves it as it was.
                if (favoriteButton.isSelected()) {
                    if (AppApplication.getInstance().removeCurrentStationToFavorite()) {
                        favoriteButton.setSelected(false);
                    }
                } else {
                    if (AppApplication.getInstance().addCurrentStationToFavorite())
                        favoriteButton.setSelected(true);
                }
        }
    }

    @Override
    public void onMediaStateChange(int newState, MetadataModel metaDataModel) {

        // Just as a safety clause, always check for the state to exactly match as Constants. Else don't handle them.
        try {
            Logger.show("PlayerFragment: " + newState);
            if (!isAdded()) {
                return;
            }
            // The favorite button is enabled first because isInFavorite disables it again when the
            // model or its station is null.
            favoriteButton.setEnabled(true);
            switch (newState) {

                // onMetaDataChange writes the real genre before the connecting text replaces it
                // below, so the status wins; swapping the two would show the genre instead.
                case PlayerStates.PLAY_INITIATED:
                    // Connecting

                    // A hack to know if we don't get any metadata from the metadataModel

                    if (metaDataModel != null) {
                        onMetaDataChange(metaDataModel);
                    }
                    playingButton.setSelected(true);
                    isInFavorite(metaDataModel);
                    // The station's own image is used when a URL exists; otherwise the bundled
                    // default is decoded again so a previous station's artwork and tint do not
                    // remain.
                    if (metaDataModel != null && metaDataModel.getStationModel() != null
                            && !TextUtils.isEmpty(metaDataModel.getStationModel().getImageUrl())) {
                        getImageFromURL(metaDataModel.getStationModel().getImageUrl());
                    } else {
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_station_default);
                        if (icon != null && !icon.isRecycled()) {
                            setupBackground(icon);
                        }
                    }
                    stationGenre.setText(R.string.notification_connecting);
                    progressBar.setVisibility(View.VISIBLE);
                    break;

                case PlayerStates.PLAY_SUCCESSFUL:
                    // Playing

                    // A hack to know if we don't get any metadata from the metadataModel
                    if (metaDataModel != null) {
                        onMetaDataChange(metaDataModel);
                    }
                    playingButton.setSelected(true);
                    isInFavorite(metaDataModel);
                    if (metaDataModel != null && metaDataModel.getStationModel() != null
                            && !TextUtils.isEmpty(metaDataModel.getStationModel().getImageUrl())) {
                        getImageFromURL(metaDataModel.getStationModel().getImageUrl());
                    } else {
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_station_default);
                        if (icon != null && !icon.isRecycled()) {
                            setupBackground(icon);
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                    break;

                // The failure dialog depends on isAfterResume; the views are updated in both
                // cases.
                case PlayerStates.PLAY_FAILED:
                    // Play failed
                    if (metaDataModel != null) {
                        onMetaDataChange(metaDataModel);
                    }
                    playingButton.setSelected(false);
                    isInFavorite(metaDataModel);
                    if (metaDataModel != null && metaDataModel.getStationModel() != null
                            && !TextUtils.isEmpty(metaDataModel.getStationModel().getImageUrl())) {
                        getImageFromURL(metaDataModel.getStationModel().getImageUrl());
                    } else {
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_station_default);
                        if (icon != null && !icon.isRecycled()) {
                            setupBackground(icon);
                        }
                    }
                    progressBar.setVisibility(View.GONE);
                    try {
                        // Right after resume the failure is not reported by a dialog
                        if (!isAfterResume) {
                            AppApplication.getInstance().showMySpinPlayFailedDialog(getActivity());
                        } else {
                            isAfterResume = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // After the metadata refresh the genre field is replaced by the stopped text, and
                // the play button shows the not-playing state.
                case PlayerStates.STOP_SUCCESSFUL:
                    // Stopped
                    // A hack to know if we don't get any metadata from the metadataModel
                    if (metaDataModel != null) {
                        onMetaDataChange(metaDataModel);
                    }
                    playingButton.setSelected(false);
                    isInFavorite(metaDataModel);
                    if (metaDataModel != null && metaDataModel.getStationModel() != null
                            && !TextUtils.isEmpty(metaDataModel.getStationModel().getImageUrl())) {
                        getImageFromURL(metaDataModel.getStationModel().getImageUrl());
                    } else {
                        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_station_default);
                        if (icon != null && !icon.isRecycled()) {
                            setupBackground(icon);
                        }
                    }
                    stationGenre.setText(R.string.notification_stopped);
                    progressBar.setVisibility(View.GONE);
                    try {
                        Logger.show("PLAYER LISTENER");
                        if (getActivity() == null) {
                            Logger.show("PACT NULL");
                        } else if (getActivity().isFinishing()) {
                            Logger.show("PACT IS_FINISHING");
                        }

                        // Dialogs are skipped for the first event after a resume, so a stop that
                        // is only being reported again does not show an alert.
                        if (shouldShowDialog) {

                            // This break leaves the whole state switch, so no network-state dialog
                            // follows the no-connectivity one, but the flag updates after the
                            // switch still run.
                            if (!AppApplication.isConnected()) {
                                AppApplication.getInstance().showMyspinNoInternetConnectivityDialog(getActivity());

                                break;
                            }

                            // A value of -1 shows nothing, and so does any value outside 1 to 5,
                            // because the inner switch has no default.
                            if (AppApplication.getInstance().getCurrentNetworkState() != -1) {
                                switch (AppApplication.getInstance().getCurrentNetworkState()) {
                                    case 1:
                                        // No internet
                                        AppApplication.getInstance().showMyspinNetworkRetryDialog(getActivity(), "Player stopped..No signal try again");
                                        break;
                                    case 2:
                                        // Weak Signal
                                        AppApplication.getInstance().showMyspinNetworkRetryDialog(getActivity(), "Could not play due to weak signal");
                                        break;
                                    case 3:
                                        // Bad Internet
                                        AppApplication.getInstance().showMyspinNetworkRetryDialog(getActivity(), "Could not play due to bad network");
                                        break;
                                    case 4:
                                        // Bad Internet and weak signal
                                        AppApplication.getInstance().showMyspinNetworkRetryDialog(getActivity(), "Could not play due to bad network and bad signal");
                                        break;
                                    case 5:
                                        // Weak wifi signal
                                        AppApplication.getInstance().showMyspinNetworkRetryDialog(getActivity(), "Wifi signal is weak");
                                        break;
                                }
                            }
                        }
                    } catch (Exception e) {

                    }

                    break;
                case PlayerStates.FEATURE_NOT_SUPPORTED:
                    // Next/previous not supported
                    try {
                        if (isAdded())
                            AppApplication.getInstance().showMyspinNXTnPRVFeatureNotSupportedDialog(getActivity());
                    } catch (Exception e) {

                    }
                    break;
                // The activity task is closed only while no myspin connection is reported; with a
                // connection the event is ignored.
                case PlayerStates.KILL_ENTIRE_APPLICATION:
                    // finish this activity and move to the initial launcher activity
                    try {
                        if (!MySpinServerSDK.sharedInstance().isConnected()) {
                            ActivityCompat.finishAffinity(this.getActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Buffering changes only the status text and the spinner; the play and favorite
                // buttons keep their current state.
                case PlayerStates.PLAY_BUFFERING:
                    // Buffering
                    try {
                        stationGenre.setText(R.string.myspin_buffering_text);
                        progressBar.setVisibility(View.VISIBLE);
                    } catch (Exception e) {

                    }

                    break;
                // A literal string is used here, while the other statuses come from string
                // resources.
                case PlayerStates.PAUSE_SUCCESSFUL:
                    // Paused
                    stationGenre.setText("Paused");
                    progressBar.setVisibility(View.GONE);
                    break;
            }

            // Reached after any state that completes normally, including a value that matches no
            // case, but not when the fragment is detached or an exception was thrown earlier.
            isAfterResume = false;
            shouldShowDialog = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateFavoriteSelected(boolean isSelected) {
    }

    @Override
    public void onMetaDataChange(MetadataModel metadataModel) {
        try {
            if (!isAdded()) {
                return;
            }
            if (metadataModel.getStationModel() == null) {

                Logger.show("FP - Station Model is null.");
                return;
            }
            if (!TextUtils.isEmpty(metadataModel.getStationModel().getStationName())) {
                stationName.setText(metadataModel.getStationModel().getStationName());
            } else {
                stationName.setText("");
            }
            if (!TextUtils.isEmpty(metadataModel.getStationModel().getStationGenre())) {
                stationGenre.setText(metadataModel.getStationModel().getStationGenre());
            } else {
                stationGenre.setText("");
            }
            if (!TextUtils.isEmpty(metadataModel.getStationModel().getStationCity())) {
                stationCity.setText(metadataModel.getStationModel().getStationCity());
            } else {
                stationCity.setText("");
            }
            // "320" shows "320 Kbps", while "0" or text that fails to parse shows an empty field.
            if (!TextUtils.isEmpty(metadataModel.getStationModel().getStationBitrate())) {

                int bitrate = 0;
                try {
                    bitrate = Integer.parseInt(metadataModel.getStationModel().getStationBitrate());
                } catch (Exception e) {

                }
                if (bitrate == 0) {
                    stationBitrate.setText("");
                } else {
                    stationBitrate.setText(bitrate + " Kbps");
                }

            } else {
                stationBitrate.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p/>
     * To handle whether to change the add favorite button icon selected or not.
     */

    private void isInFavorite(MetadataModel metadataModel) {
        if(metadataModel==null){
            favoriteButton.setSelected(false);
            favoriteButton.setEnabled(false);
            return;
        }
        if(metadataModel.getStationModel()==null){
            favoriteButton.setSelected(false);
            favoriteButton.setEnabled(false);
            return;
        }
        if (dataSource == null) {
            dataSource = new DataSource(getActivity());
        }
        dataSource.open();
        boolean isInFavorites = dataSource.isAlreadyInFavorites(metadataModel.getStationModel().getStationId());
        dataSource.close();
        Logger.show("IsInFav: " + isInFavorites);
        favoriteButton.setSelected(isInFavorites);
    }

    /**
     * The bitmap is shown at once, and the container color follows later when the asynchronous
     * Palette generation calls the listener.
     */
    private void setupBackground(Bitmap stationBitmap) {
        stationImage.setImageBitmap(stationBitmap);

        Palette.PaletteAsyncListener listener = new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                Palette.Swatch vibrantSwatch = palette.getDarkVibrantSwatch();
                Palette.Swatch brightVibrantSwatch = palette.getVibrantSwatch();

                Palette.Swatch darkestMutedSwatch = palette.getMutedSwatch();
                Palette.Swatch brightestMutedSwatch = palette.getMutedSwatch();

                // The vibrant color is used only when both the dark-vibrant and the vibrant swatch
                // exist; otherwise the muted color is used. When neither case applies, the
                // container keeps its previous color.
                if (vibrantSwatch != null && brightVibrantSwatch != null) {
                    stationImageContainer.setBackgroundColor(brightVibrantSwatch.getRgb());
                } else if (darkestMutedSwatch != null && brightestMutedSwatch != null) {
                    stationImageContainer.setBackgroundColor(brightestMutedSwatch.getRgb());
                }
            }
        };
        Palette.from(stationBitmap).generate(listener);
    }

    /**
     * Each call replaces the target field, so this fragment holds only the latest request. A
     * failed load leaves the current image and tint, and exceptions from building the request are
     * swallowed.
     */
    private void getImageFromURL(String imageUrl) {
        try {
            target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // A recycled bitmap is skipped because setting it on an ImageView or reading
                    // it in Palette would fail.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        setupBackground(bitmap);
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            Picasso.with(getActivity()).load(imageUrl).into(target);
        } catch (Exception e) {

        }
    }
}
