/*
 * Keeps process-wide state for a radio player: the station and country lists, the config, the last
 * requested station and a MessageHandler that receives player updates. Play, stop, resume and exit
 * each send an Intent to MediaService carrying a Messenger around that handler, a StationModel and
 * a PlayerStates request code, and the handler passes results to the registered
 * MediaPlayerCallback. Favorites and recents go through DataSource calls wrapped in open and
 * close. The dialog helpers use one shared dialog plus a per-play flag so retry and connectivity
 * prompts appear at most once per play request. mMainApp is set in onCreate, so the static helpers
 * that call getInstance depend on onCreate having run.
 */
package in.ixlevik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Messenger;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.bosch.internal.networkmanager.NetworkHandler;
import com.bosch.internal.networkmanager.datattypes.NetworkClass;
import com.bosch.internal.networkmanager.datattypes.NetworkType;
import com.bosch.internal.networkmanager.datattypes.SignalLevel;
import com.bosch.internal.networkmanager.interfaces.NetworkStateChangeListener;
import com.bosch.myspin.serversdk.MySpinServerSDK;

import in.ixlevik.database.DataSource;
import in.ixlevik.interfaces.ConnectivityStateListener;
import in.ixlevik.interfaces.MediaPlayerCallback;
import in.ixlevik.models.AdModel;
import in.ixlevik.models.ConfigModel;
import in.ixlevik.models.CountryModel;
import in.ixlevik.models.StationModel;
import in.ixlevik.service.MediaService;
import in.ixlevik.utils.AnalyticsHelper;
import in.ixlevik.utils.DialogCustom;
import in.ixlevik.utils.Logger;
import in.ixlevik.utils.LruBitmapCache;
import in.ixlevik.utils.MessageHandler;
import in.ixlevik.utils.MySpinVehicleDataKeys;
import in.ixlevik.utils.PlayerStates;
import in.ixlevik.utils.PreferenceHelper;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AppApplication extends Application {
    /**
     * Set in onCreate. getCountryCode, getAppVersion and isConnected dereference it through
     * getInstance, so they need onCreate to have run.
     */
    private static AppApplication mMainApp;
    /**
     * Created lazily by play, getMessageHandler or exitApp. A Messenger wrapping it goes into each
     * MediaService intent so the service can send state back. reset drops it only when it is not
     * playing.
     */
    private MessageHandler handler;
    private List<StationModel> stationList;
    private List<CountryModel> countryList;
    private AnalyticsHelper analyticsHelper;
    /**
     * This initializer runs while the object is being constructed, before onCreate has set
     * mMainApp, so getDefaultConfigModel and the showAds path it calls also run at that point.
     * setConfigModel replaces the value later.
     */
    private ConfigModel configModel = getDefaultConfigModel();
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    /**
     * -1 means not yet loaded, and getAppCounter then reads and caches the stored value. -3 marks
     * a failed read. reset puts it back to -1 so the next call reads the store again.
     */
    private int appCounter = -1;
    /**
     * The station of the current or most recent play request. stop, resumePlay, requestImage and
     * the favorite and recent methods all read it. setConfigModel also overwrites it with the
     * config's default station.
     */
    private StationModel lastPlayedModel;
    private TelephonyManager telephonyManager;
    private NetworkStateChangeListener networkStateChangeListener;
    private NetworkHandler networkHandler;
    /**
     * Kept here so that a handler created after setCallback still gets the listener attached by
     * play, exitApp or getMessageHandler.
     */
    private MediaPlayerCallback currentCallback;
    private ConnectivityStateListener connectivityListener;

    private DataSource dataSource;
    /**
     * The one shared connectivity/retry dialog. Each method that shows it dismisses the previous
     * instance first, so only one is on screen at a time.
     */
    private DialogCustom dialogCustom;
    /**
     * Held separately so that showMyspinNXTnPRVFeatureNotSupportedDialog can avoid stacking a
     * second copy while one is still showing.
     */
    private DialogCustom featureNtSupportedDialog;

    public static final String NOTIFICATION_CHANNEL_ID = "channel1";
    public static final String NOTIFICATION_CHANNEL_NAME = "Car Radio";
    public static final String NOTIFICATION_CHANNEL_DESC = "Car Radio Notifications";

    // Ad Flags
    private boolean adAvailable = true;
    /**
     * Incremented by updateRecent each time it runs with a station, and set back to 0 by reset.
     */
    private int successPlayCount = 0;
    /**
     * Cleared by play and resumePlay and set when a connectivity or retry dialog appears. Both
     * show methods return early while it is true, so each play request produces at most one such
     * dialog.
     */
    private boolean isMyspinDialogAlreadyShowed = false;

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.show("onCreate Application");
        analyticsHelper = new AnalyticsHelper();
        adAvailable = true;

        // Publishes the instance before anything else runs, so the static helpers called from here
        // on can resolve getInstance.
        mMainApp = this;

        // The DataSource is created once here and shared by all the favorite and recent methods.
        // Each of those methods opens and closes it around its own call.
        if (dataSource == null) {
            dataSource = new DataSource(getApplicationContext());
        }

        // Runs at startup so the channel with NOTIFICATION_CHANNEL_ID exists before anything posts
        // notifications to it.
        createNotificationChannel();

        // Hands connectivity changes and USB connect or disconnect to the connectivity listener.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.hardware.usb.action.USB_STATE");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityStateListener listener = getConnectivityListener();
                // A broadcast that arrives while no listener is registered is dropped. It is not
                // queued for a listener registered later.
                if (listener == null) {
                    return;
                }
                // Both actions share this receiver. Any intent that is not CONNECTIVITY_ACTION is
                // treated as the USB state broadcast.
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    listener.onInternetStateChanged(isConnected());
                } else {
                    // If the "connected" extra is missing, this reads it as false and reports the
                    // USB as disconnected.
                    listener.onUSBStateChanged(intent.getBooleanExtra("connected", false));
                }
            }
        }, filter);
    }

    public ConnectivityStateListener getConnectivityListener() {
        return connectivityListener;
    }

    public void setConnectivityListener(ConnectivityStateListener connectivityListener) {
        this.connectivityListener = connectivityListener;
    }

    public static AppApplication getInstance() {
        return mMainApp;
    }

    public AnalyticsHelper getAnalytics() {
        return analyticsHelper;
    }

    /**
     * An existing handler is kept while audio is playing, so updates from the running playback
     * still reach it. Otherwise it is dropped, and the next play builds a fresh handler with the
     * current callback.
     */
    public void reset() {
        if (handler != null && !handler.isPlaying()) {
            handler = null;
        }
        adAvailable = true;
        successPlayCount = 0;
        appCounter = -1;
    }

    /**
     * Trims the value, then URL-encodes it as UTF-8. For example, "Model X " becomes "Model+X".
     * The result is the empty string if encoding throws UnsupportedEncodingException. A null value
     * throws NullPointerException, because only that one exception is caught.
     */
    public static final String getEncodedURL(String value) {
        String encodeURL = "";
        try {
            encodeURL = URLEncoder.encode(value.trim(), "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return encodeURL;
    }

    /**
     * Uses the SIM country first, then the network country, then "US", upper-casing each. For
     * example, an empty SIM code with network "de" gives "DE". Any exception leaves "US",
     * including a null TelephonyManager or a missing instance.
     */
    public static String getCountryCode() {

        String s = "US";
        try {
            TelephonyManager tm = (TelephonyManager) AppApplication
                    .getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            String simcountryCode = tm.getSimCountryIso().toUpperCase();
            if (TextUtils.isEmpty(simcountryCode)) {
                String networkCountryCode = tm.getNetworkCountryIso().toUpperCase();
                if (!TextUtils.isEmpty(networkCountryCode)) {
                    s = networkCountryCode;
                }
            } else {
                s = simcountryCode;
            }
        } catch (Exception ex) {

        }
        return s;

    }

    /**
     * @return - URL-encoded device model name, or "NA" if unknown
     */
    public static String getMobileModel() {
        // An empty or null model falls back to "NA" before encoding, so the result is never empty
        // for a model that can be encoded.
        String model = Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            model = "NA";
        }
        return getEncodedURL(model);
    }

    /**
     * @return - Return Android MakeType
     */
    public static String getMobileMake() {
        String make = Build.MANUFACTURER;
        if (TextUtils.isEmpty(make)) {
            make = "NA";
        }
        // Same fallback and encoding as getMobileModel, applied to the manufacturer string.
        return getEncodedURL(make);
    }

    /**
     * @return - Return Android OS Version
     */
    public static String getMobileOS() {
        String sysVersion = "NA";
        try {
            // Returns the API level as a decimal string, for example 33 gives "33". "NA" is only
            // the starting value for the exception path.
            sysVersion = Integer.toString(Build.VERSION.SDK_INT);
        } catch (Exception ex) {

        }
        return sysVersion;
    }

    public int getAppCounter() {
        try {
            // The counter is read from the database only when it holds the -1 sentinel. Later
            // calls return the cached value until reset.
            if (appCounter == -1) {
                final DataSource dataSource = new DataSource(getApplicationContext());
                appCounter = dataSource.getAppCounter(true);
            }
        } catch (Exception e) {
            // The -3 failure value is cached as well. Since it is not -1, the read is not retried
            // until reset is called.
            appCounter = -3;
        }

        return appCounter;
    }

    public static String getAppVersion() {
        String appVersion = "NA";
        try {
            // Needs mMainApp to be set. Any failure, including a null instance or a missing
            // package, leaves "NA".
            PackageInfo manager = AppApplication.getInstance()
                    .getPackageManager()
                    .getPackageInfo(
                            AppApplication.getInstance().getPackageName(),
                            PackageManager.GET_META_DATA);
            appVersion = Integer.toString(manager.versionCode);
        } catch (Exception ex) {

        }
        return appVersion;
    }

    public static String getMobileDate() {
        // Returned unchanged if formatting throws. Otherwise the result is the current local time
        // as yyyy-MM-dd HH:mm:ss on a 24-hour clock.
        String sysDate = "0000-00-00 00:00:00";
        try {
            @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            sysDate = format.format(new Date(calendar.getTimeInMillis()));
        } catch (Exception e) {

        }
        return sysDate;
    }

    public ConfigModel getConfigModel() {
        return configModel;
    }

    public void setConfigModel(ConfigModel configModel) {
        this.configModel = configModel;
        // Also moves lastPlayedModel to the new config's default station, so a config update
        // replaces the previously played station. A null configModel throws here.
        lastPlayedModel = configModel.getDefaultStation();
    }

    public List<StationModel> getStationList() {
        return stationList;
    }

    public void setStationList(List<StationModel> stationList) {
        // Copies into a new ArrayList, so later changes to the caller's list do not affect the
        // stored one. A null argument throws in addAll.
        this.stationList = new ArrayList<>();
        this.stationList.addAll(stationList);
    }

    public boolean isStationListAvailable() {
        // False both when no list has been set yet and when an empty list was stored.
        return stationList != null && stationList.size() > 0;
    }

    public boolean isDarkHere() {
        Log.e("base", "isDarkHere func Calling ");
        boolean result = false;
        try {
            // Returns true only when the MySpin server SDK reports a connection and allows access
            // to the night key. In that case the "value" entry of the vehicle data is parsed.
            MySpinServerSDK myspinSDK = MySpinServerSDK.sharedInstance();
            boolean isConnected = myspinSDK.isConnected();
            boolean isCanAccess = myspinSDK.canAccessVehicleData(MySpinVehicleDataKeys.VEHICLE_DATA_KEY_IS_NIGHT);
            Logger.show("isDarkHere - isConnected: " + !isConnected + " isCanAccess: " + !isCanAccess);
            if (isConnected && isCanAccess) {
                // Send the request to the MySpinServerSDK and parse the response received
                result = Boolean.parseBoolean(MySpinServerSDK.sharedInstance().getVehicleData(MySpinVehicleDataKeys.VEHICLE_DATA_KEY_IS_NIGHT).get("value").toString());
                Log.e("base", "vehicle data value: " + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public List<CountryModel> getCountryList() {
        return countryList;
    }

    public void setCountryList(List<CountryModel> countryList) {
        // Same defensive copy as setStationList. A null list throws.
        this.countryList = new ArrayList<>();
        this.countryList.addAll(countryList);
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Created once, with the application context, so the queue does not hold on to any
            // activity.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        // Called only for its side effect of creating mRequestQueue, because the ImageLoader
        // constructor below reads the field directly.
        getRequestQueue();
        if (mImageLoader == null) {
            // The loader is also created once. Every image request shares the same queue and the
            // same LruBitmapCache.
            mImageLoader = new ImageLoader(this.mRequestQueue,
                    new LruBitmapCache());
        }
        return this.mImageLoader;
    }

    public void play(Object object) {
        // While the MySpin server SDK is connected and a call is ringing or off-hook, the play
        // request is ignored completely, and nothing is remembered for later.
        if (MySpinServerSDK.sharedInstance().isConnected() && isPhoneCallGoingOn()) {
            return;
        }

        // A non-StationModel argument throws ClassCastException here. A null argument passes the
        // cast and is caught by the check below.
        StationModel stationModel = (StationModel) object;
        if (stationModel == null) {
            Logger.show("Null OBJECT");
            return;
        }
        if (TextUtils.isEmpty(stationModel.getStreamLink())) {
            Logger.show("Null LINK");
            return;
        }

        // A second play of the station that is already playing does nothing. The comparison is by
        // station ID, so a different object with the same ID also counts as the same station.
        if (isPlaying() && getLastPlayedModel() != null && !TextUtils.isEmpty(getLastPlayedModel().getStationId()) && getLastPlayedModel().getStationId().equals(stationModel.getStationId())) {
            return;
        }

        // The network handler is registered lazily, on the first play that gets past the checks
        // above.
        setupNetworkHandler();
        Logger.show("Play Application CLass: " + stationModel.getStreamType() + " " + stationModel.getStreamLink());
        // Stored before the intent is sent, so requestImage and any later stop, resume or favorite
        // call refer to this station.
        lastPlayedModel = stationModel;

        if (handler == null) {
            handler = new MessageHandler();
            if (currentCallback != null) {
                handler.setResponseListener(currentCallback);
            }
        }

        // A new play attempt allows one connectivity or retry dialog again.
        isMyspinDialogAlreadyShowed = false;
        Intent intent = new Intent(getApplicationContext(), MediaService.class);
        // The Messenger wraps the shared handler, so MediaService's replies land in the handler
        // and reach currentCallback.
        intent.putExtra(MediaService.MESSENGER_KEY, new Messenger(handler));
        intent.putExtra(MediaService.MEDIA_MODEL_KEY, stationModel);
        intent.putExtra(MediaService.REQUEST_PLAY_STATE, PlayerStates.REQ_PLAY);
        startService(intent);

        // The artwork fetch starts after the play intent. Its result reaches the service as a
        // separate REQ_IMAGE_UPDATE intent.
        requestImage();

    }

    public MessageHandler getMessageHandler() {
        // Unlike play, this method re-attaches currentCallback to an existing handler on every
        // call, so the most recent setCallback wins.
        if (handler == null) {
            handler = new MessageHandler();
            if (currentCallback != null) {
                handler.setResponseListener(currentCallback);
            }
        } else if (currentCallback != null) {
            handler.setResponseListener(currentCallback);
        }
        return handler;
    }

    public void stop(boolean isPause) {
        try {
            // true sends REQ_KILL and false sends REQ_STOP. Both send the last played station and
            // a Messenger around the current handler. Any exception while building or sending the
            // intent is swallowed.
            if (isPause) {
                Intent intent = new Intent(getApplicationContext(), MediaService.class);
                intent.putExtra(MediaService.MESSENGER_KEY, new Messenger(handler));
                intent.putExtra(MediaService.MEDIA_MODEL_KEY, lastPlayedModel);
                intent.putExtra(MediaService.REQUEST_PLAY_STATE, PlayerStates.REQ_KILL);
                startService(intent);
            } else {
                Intent intent = new Intent(getApplicationContext(), MediaService.class);
                intent.putExtra(MediaService.MESSENGER_KEY, new Messenger(handler));
                intent.putExtra(MediaService.MEDIA_MODEL_KEY, lastPlayedModel);
                intent.putExtra(MediaService.REQUEST_PLAY_STATE, PlayerStates.REQ_STOP);
                startService(intent);
            }
        } catch (Exception e) {

        }
    }

    public boolean isPhoneCallGoingOn() {
        boolean result = false;

        try {
            if (telephonyManager == null) {
                telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            }

            // OFFHOOK or RINGING gives true. IDLE, or any exception from the lookup or the
            // call-state query, gives false.
            int callState = telephonyManager.getCallState();

            if (callState == TelephonyManager.CALL_STATE_OFFHOOK || callState == TelephonyManager.CALL_STATE_RINGING) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {

        }

        return result;

    }


    public void resumePlay() {
        // Does nothing until a handler exists, that is before the first play, exitApp or
        // getMessageHandler call.
        if (handler == null) {
            return;
        }

        isMyspinDialogAlreadyShowed = false;
        Intent intent = new Intent(getApplicationContext(), MediaService.class);
        intent.putExtra(MediaService.MESSENGER_KEY, new Messenger(handler));
        // Uses getLastPlayedModel, so the config's default station is resumed when no station has
        // been stored.
        intent.putExtra(MediaService.MEDIA_MODEL_KEY, getLastPlayedModel());
        intent.putExtra(MediaService.REQUEST_PLAY_STATE, PlayerStates.REQ_RESUME);
        startService(intent);
        requestImage();
    }


    public void exitApp() {
        try {
            // A handler is created if needed so the REQ_KILL_ALL intent always carries a
            // Messenger. No media model is attached to this request.
            if (handler == null) {
                handler = new MessageHandler();
                if (currentCallback != null) {
                    handler.setResponseListener(currentCallback);
                }
            }

            Intent intent = new Intent(getApplicationContext(), MediaService.class);
            intent.putExtra(MediaService.MESSENGER_KEY, new Messenger(handler));
            intent.putExtra(MediaService.REQUEST_PLAY_STATE, PlayerStates.REQ_KILL_ALL);
            startService(intent);
        } catch (Exception e) {

        }
    }

    public void rePlay() {
        // Goes through every check in play. A null last station is logged and ignored, and
        // replaying the station that is already playing does nothing.
        play(getLastPlayedModel());
    }

    public void setCallback(MediaPlayerCallback callback) {
        // The callback is stored even when no handler exists yet. play, exitApp and
        // getMessageHandler attach it when they create one.
        currentCallback = callback;
        if (handler != null) {
            handler.setResponseListener(callback);
        } else {
            Logger.show("Handler NULL setCallback");
        }
    }

    public void getMetadata() {
        // Only forwards to the handler, so before any handler exists the request is just logged.
        if (handler != null) {
            handler.getMetadata();
        } else {
            Logger.show("Handler NULL getMetadata");
        }
    }


    private void requestImage() {
        try {
            // A null lastPlayedModel throws at this point and is caught below, so no image request
            // is made. An empty URL also skips the request.
            if (!TextUtils.isEmpty(lastPlayedModel.getImageUrl())) {
                getImageLoader().get(
                        lastPlayedModel.getImageUrl(),
                        new ImageLoader.ImageListener() {

                            @Override
                            public void onResponse(
                                    final ImageLoader.ImageContainer response, boolean isImmediate) {

                                // Volley's ImageLoader can first call onResponse with a null
                                // bitmap when the image is not cached. That call is skipped, and
                                // the later call with the bitmap sends the update.
                                if (response.getBitmap() != null) {
                                    final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    // The quality value 70 has no effect for the lossless PNG
                                    // format. The full bitmap is encoded and sent to the service
                                    // as a byte array.
                                    response.getBitmap().compress(Bitmap.CompressFormat.PNG, 70, stream);

                                    Intent intent = new Intent(getApplicationContext(), MediaService.class);
                                    intent.putExtra(MediaService.REQUEST_PLAY_STATE, PlayerStates.REQ_IMAGE_UPDATE);
                                    intent.putExtra(MediaService.KEY_BITMAP_IMAGE, stream.toByteArray());
                                    startService(intent);

                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Logger.show("Notification Image Error on URL: " + lastPlayedModel.getImageUrl());
                                error.printStackTrace();

                            }
                        }
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean addCurrentStationToFavorite() {
        boolean result = false;
        // Uses the stored station directly. When nothing is stored, it returns false without
        // touching the database or showing a toast.
        if (lastPlayedModel != null) {
            dataSource.open();
            if (dataSource.addToFavorite(lastPlayedModel)) {
                // The analytics event is sent only when the database insert reports success.
                getAnalytics().sendFavoriteAddedEvent(lastPlayedModel.getStationId());
                result = true;
                // Toasts appear only when the MySpin server SDK is not connected, so nothing pops
                // up on the phone while it is connected.
                if (!MySpinServerSDK.sharedInstance().isConnected()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.favorite_success_added, lastPlayedModel.getStationName()), Toast.LENGTH_SHORT).show();
                }
            } else {
                result = false;
                if (!MySpinServerSDK.sharedInstance().isConnected()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.favorite_failed_added), Toast.LENGTH_SHORT).show();
                }

            }

            dataSource.close();
        }

        return result;
    }

    public StationModel getLastPlayedModel() {
        // The fallback order is the stored station, then the config's default station, then null.
        // Callers must therefore handle null.
        if (lastPlayedModel != null) {
            return lastPlayedModel;
        } else if (configModel != null && configModel.getDefaultStation() != null) {
            return configModel.getDefaultStation();
        } else {
            return null;
        }

    }

    public boolean removeCurrentStationToFavorite() {
        boolean result = false;
        if (lastPlayedModel != null) {
            dataSource.open();
            // Only a successful removal shows a toast. A failed removal returns false silently.
            if (dataSource.removeFavorite(lastPlayedModel.getStationId())) {
                if (!MySpinServerSDK.sharedInstance().isConnected()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.favorite_success_deleted, lastPlayedModel.getStationName()), Toast.LENGTH_SHORT).show();
                }
                result = true;
            }

            dataSource.close();
        }

        return result;
    }

    public boolean isCurrentStationInFavorite() {

        dataSource.open();
        // Callers must make sure a station has been set, because lastPlayedModel is dereferenced
        // here without a check.
        boolean status = dataSource.isAlreadyInFavorites(lastPlayedModel.getStationId());
        dataSource.close();

        return status;
    }


    public boolean addToFavorite(StationModel stationModel) {
        boolean result;
        dataSource.open();
        // Takes any station, not just the last played one. When DataSource returns false, the
        // already-exists message is shown, and only while the MySpin server SDK is not connected.
        if (dataSource.addToFavorite(stationModel)) {
            getAnalytics().sendFavoriteAddedEvent(stationModel.getStationId());
            if (!MySpinServerSDK.sharedInstance().isConnected()) {
                Toast.makeText(getApplicationContext(), getString(R.string.favorite_success_added, stationModel.getStationName()), Toast.LENGTH_SHORT).show();
            }
            result = true;
        } else {
            if (!MySpinServerSDK.sharedInstance().isConnected()) {
                Toast.makeText(getApplicationContext(), getString(R.string.favorite_already_exist, stationModel.getStationName()), Toast.LENGTH_SHORT).show();
            }
            result = false;
        }
        dataSource.close();
        return result;
    }

    public void showMySpinPlayFailedDialog(Activity activity) {
        try {
            // Each call creates a new dialog that is not stored. Exceptions, such as a finishing
            // activity, are printed and otherwise ignored.
            DialogCustom mDialog = new DialogCustom(activity, true);
            mDialog.setMessage(R.string.myspin_play_failed_message);
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showMyspinNoLocalResultsFoundDialog(Activity activity, String messageText) {
        try {
            DialogCustom mDialog = new DialogCustom(activity, true);
            mDialog.setMessage(getString(R.string.myspin_no_local_results_found_message, messageText));
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true while a network is still connecting, not only once it is connected. Being
        // static, it needs onCreate to have set the instance.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {
            return netInfo.isConnectedOrConnecting();
        }
        return false;
    }

    public void showMyspinNoInternetConnectivityDialog(Activity activity) {
        try {
            // Shows only when a handler exists, the handler's shouldShowDialog agrees, and no
            // dialog has been shown for the current play request.
            if (handler == null) {
                return;
            }

            if (!handler.shouldShowDialog()) {
                return;
            }
            if (isMyspinDialogAlreadyShowed) {
                return;
            }

            // The previous shared dialog is dismissed before being replaced, so references to it
            // are not left open on screen.
            if (dialogCustom != null) {
                dialogCustom.dismissDialog();
            }

            dialogCustom = new DialogCustom(activity, false);
            dialogCustom.showRetryPlayDialog(getString(R.string.myspin_connection_weak_message));
            dialogCustom.show();
            isMyspinDialogAlreadyShowed = true;
        } catch (Exception e) {
        }
    }

    public void showMyspinNoInternetConnectivityDialogForButton(Activity activity) {
        try {
            // Used for button presses, this version skips the handler and per-play checks and
            // leaves isMyspinDialogAlreadyShowed unchanged, so it can show repeatedly.
            if (dialogCustom != null) {
                dialogCustom.dismissDialog();
            }

            dialogCustom = new DialogCustom(activity, true);
            dialogCustom.setMessage(R.string.myspin_connection_weak_message);
            dialogCustom.show();
        } catch (Exception e) {

        }
    }

    public void showMyspinNXTnPRVFeatureNotSupportedDialog(Activity activity) throws Exception {

        // The connectivity dialog is always dismissed first, even when the method then returns
        // because the feature dialog is already showing.
        if (dialogCustom != null) {
            dialogCustom.dismissDialog();
        }

        if (featureNtSupportedDialog != null && featureNtSupportedDialog.isShowingDialog()) {
            return;
        }

        // Unlike the other dialog helpers, this method catches nothing, so construction or show
        // failures propagate to the caller through the declared throws Exception.
        featureNtSupportedDialog = new DialogCustom(activity, true);
        featureNtSupportedDialog.setMessage(R.string.myspin_next_prev_feature_not_supported);
        featureNtSupportedDialog.show();

    }

    public void dismissMyspinNoInternetConnectivityDialog() {
        try {
            // Exceptions during dismissal are swallowed, so it can be called without checking the
            // dialog's state.
            if (dialogCustom != null) {
                dialogCustom.dismissDialog();
            }
        } catch (Exception e) {

        }
    }


    public void showMyspinNetworkRetryDialog(Activity activity, String message) {

        try {

            Logger.show("Dialog Show showMyspinNetworkRetryDialog: " + message);
            // Uses the same three guards as showMyspinNoInternetConnectivityDialog and shares the
            // same per-play flag, so only one of the two can appear for each play request.
            if (handler == null) {
                return;
            }
            if (!handler.shouldShowDialog()) {
                return;
            }

            if (isMyspinDialogAlreadyShowed) {
                return;
            }

            if (dialogCustom != null) {
                dialogCustom.dismissDialog();
            }

            // A null or finishing activity is only logged. The dialog is still constructed, and
            // any resulting exception is swallowed by the catch.
            if (activity == null) {
                Logger.show("APP ACT NULL");
            } else if (activity.isFinishing()) {
                Logger.show("APP ACT IS_FINISHING");
            }

            dialogCustom = new DialogCustom(activity);
            dialogCustom.showRetryPlayDialog(message);

            // Set after showRetryPlayDialog returns. If that call throws, the flag stays false and
            // a later call may try again.
            isMyspinDialogAlreadyShowed = true;

        } catch (Exception e) {

        }
    }

    public void showMyspinFavoriteEmptyDialog(Activity activity) {
        try {
            DialogCustom mDialog = new DialogCustom(activity, true);
            mDialog.setMessage(R.string.myspin_empty_favorites);
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showMyspinValidSearchDialog(Activity activity) {
        try {
            DialogCustom mDialog = new DialogCustom(activity, true);
            mDialog.setMessage(R.string.myspin_search_valid_txt);
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showMyspinRecentEmptyDialog(Activity activity) {
        try {
            DialogCustom mDialog = new DialogCustom(activity, true);
            mDialog.setMessage(R.string.myspin_empty_recent);
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void showMyspinApiConnectionErrorDialog(Activity activity) {
        try {
            DialogCustom mDialog = new DialogCustom(activity, true);
            mDialog.setMessage(R.string.myspin_unable_to_connect_to_server_message);
            mDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateRecent() {

        Logger.show("Update Recent Start");
        // Nothing is recorded when no station has been stored.
        if (lastPlayedModel == null) {
            return;
        }

        dataSource.open();
        if (dataSource.addToRecent(lastPlayedModel)) {
            Logger.show("Added to Recent.");
        } else {
            Logger.show("Not Added to Recent");
        }
        dataSource.close();
        // The counter increases even when addToRecent reports false, so it counts attempts rather
        // than rows inserted.
        successPlayCount++;
    }

    public boolean isPlaying() {
        if (handler != null) {
            // Delegates to the handler's own state. Without a handler it reports not playing.
            return handler.isPlaying();
        }

        return false;
    }

    public boolean isPlayerStateNone() {
        if (handler != null) {
            return handler.isPlayerStateNone();
        }

        // Without a handler there is no player state yet, which counts as "none".
        return true;
    }

    public boolean isAdAvailable() {
        return adAvailable;
    }


    public void setAdAvailable(boolean adAvailable) {
        this.adAvailable = adAvailable;
    }

    public ConfigModel getDefaultConfigModel() {
        // The defaults are a version "0", an AdModel picked by showAds, and a built-in default
        // station. These are used until setConfigModel supplies a real config.
        ConfigModel configModel = new ConfigModel();
        configModel.setNewVersion("0");
        if (!showAds()) {
            // When showAds returns false, the model is built with the boolean constructor.
            // Otherwise the no-argument AdModel is used.
            configModel.setAdModel(new AdModel(true));
        } else {
            configModel.setAdModel(new AdModel());
        }

        StationModel stationModel = new StationModel("250201", "BhajanStream - Radio Sai Global Harmony", "", "MP3", "Spiritual", "India");
        configModel.setDefaultStation(stationModel);

        return configModel;
    }

    public boolean showAds() {
        try {
            // Only API 23 devices matched by isDevice go through the counter logic. Every other
            // device or API level returns true at the bottom.
            if (Build.VERSION.SDK_INT == 23 && isDevice()) {
                // A counter of 1 stores 1 and returns true. A counter above 1 returns true only if
                // 1 was stored earlier, and otherwise stores 0 and returns false. A counter of 0
                // or -3 falls through to false.
                if (AppApplication.getInstance().getAppCounter() == 1) {
                    PreferenceHelper.setShowAdsBugFix(getApplicationContext(), 1);
                    return true;
                } else if (AppApplication.getInstance().getAppCounter() > 1) {
                    if (PreferenceHelper.getShowAdsBugFix(getApplicationContext()) == 1) {
                        return true;
                    } else {
                        PreferenceHelper.setShowAdsBugFix(getApplicationContext(), 0);
                        return false;
                    }
                }
                return false;
            }
        } catch (Exception e) {

        }
        // Also the result of any exception in the branch above, so a failure means ads are shown.
        return true;
    }

    private boolean isDevice() {
        boolean status = true;
        try {
            // Names are compared exactly but ignoring case. The contains checks are case-sensitive
            // substring matches, which is why "p1" and "P1" are listed separately, and each
            // matches any model containing those characters.
            if (Build.MODEL.equalsIgnoreCase("LG-H810")
                    || Build.MODEL.equalsIgnoreCase("LG-H811")
                    || Build.MODEL.equalsIgnoreCase("LG-H812")
                    || Build.MODEL.equalsIgnoreCase("LG-H815")
                    || Build.MODEL.equalsIgnoreCase("LGLS991")
                    || Build.MODEL.contains("p1") || Build.MODEL.contains("P1")
                    || Build.MODEL.equalsIgnoreCase("VS986")
                    || Build.MODEL.equalsIgnoreCase("HTC One M9")
                    || Build.MODEL.equalsIgnoreCase("HTC_M910x")
                    || Build.MODEL.equalsIgnoreCase("HTC_M9pw")
                    || Build.MODEL.equalsIgnoreCase("HTC M9")
                    || Build.MODEL.equalsIgnoreCase("HTC One A9")
                    || Build.MODEL.equalsIgnoreCase("HTC_A9u")
                    || Build.MODEL.equalsIgnoreCase("HTC A9")
                    || Build.MODEL.equalsIgnoreCase("HTCOneM9vzw")
                    || Build.MODEL.equalsIgnoreCase("Nexus 5X")
                    || Build.MODEL.equalsIgnoreCase("Nexus 6P")
                    || Build.MODEL.equalsIgnoreCase("LG-H811")
                    || Build.MODEL.equalsIgnoreCase("XT1585")
                    || Build.MODEL.equalsIgnoreCase("XT1580")
                    || Build.MODEL.equalsIgnoreCase("XT1575")
                    || Build.MODEL.equalsIgnoreCase("XT1570")
                    || Build.MODEL.equalsIgnoreCase("XT1572")
                    || Build.MODEL.equalsIgnoreCase("XT1093")
                    || Build.MODEL.equalsIgnoreCase("XT1094")
                    || Build.MODEL.equalsIgnoreCase("XT1092")
                    || Build.MODEL.equalsIgnoreCase("XT1095")
                    || Build.MODEL.equalsIgnoreCase("XT1096")
                    || Build.MODEL.equalsIgnoreCase("XT1097")
                    || Build.MODEL.equalsIgnoreCase("XT1085")
                    || Build.MODEL.equalsIgnoreCase("E6603")
                    || Build.MODEL.equalsIgnoreCase("E6653")
                    || Build.MODEL.equalsIgnoreCase("E6633")
                    || Build.MODEL.equalsIgnoreCase("E6683")
                    || Build.MODEL.equalsIgnoreCase("SO-01H")
                    || Build.MODEL.equalsIgnoreCase("SOU32")
                    || Build.MODEL.equalsIgnoreCase("501SO")
                    || Build.MODEL.equalsIgnoreCase("E5803")
                    || Build.MODEL.equalsIgnoreCase("E5823")
                    || Build.MODEL.equalsIgnoreCase("SO-02H")
                    || Build.MODEL.equalsIgnoreCase("E6853")
                    || Build.MODEL.equalsIgnoreCase("E6833")
                    || Build.MODEL.equalsIgnoreCase("E6883")
                    || Build.MODEL.equalsIgnoreCase("SO-03H")
                    || Build.MODEL.equalsIgnoreCase("SGP771")
                    || Build.MODEL.equalsIgnoreCase("E6553")
                    || Build.MODEL.contains("SM-G930")
                    || Build.MODEL.contains("SM-G935")
                    || Build.MODEL.contains("Hima")
                    || Build.MODEL.contains("hima")
                    || Build.MODEL.contains("A1P")
                    || Build.MODEL.contains("ailsa")
                    || Build.MODEL.equalsIgnoreCase("OPM92")) {
                return true;
            }
            // Reached only when no entry matched. If Build.MODEL is null, the first comparison
            // throws, this line is skipped, and status stays true.
            status = false;
        } catch (Exception e) {
        }
        return status;
    }

    private void setupNetworkHandler() {
        // The handler is fetched and registered only once per process. Later calls return right
        // away.
        if (networkHandler == null) {
            networkHandler = NetworkHandler.getInstance();
            networkHandler.registerApplication(getApplicationContext());


            // The listener is attached only if setupNetworkStateChangeListener ran before the
            // first play that reached setupNetworkHandler.
            if (networkStateChangeListener != null) {
                networkHandler.registerForNetworkStateChange(networkStateChangeListener);
            }
        }
    }

    public void setupNetworkStateChangeListener(final NetworkStateChangeListener callback) {

        // Only stores the listener. If networkHandler already exists, the new listener is not
        // registered with it.
        networkStateChangeListener = callback;
    }

    public int getCurrentNetworkState() {
        // Needs networkHandler, which exists only after a play has called setupNetworkHandler.
        // Before that this line throws.
        NetworkClass networkClass = networkHandler.getNetworkClass();
        NetworkType networkType = networkHandler.getNetworkType();
        SignalLevel signalLevel = networkHandler.getSignalLevel();
        final int level = signalLevel.getValue();
        final int networkClassId = networkClass.getNetworkClassId();

        final int WIFI = -1;
        final int NO_SIGNAL = 1;
        final int LOW_SIGNAL_MOBILE = 2;
        final int LOW_SIGNAL_2G = 3;
        final int MEDIUM_SIGNAL_2G = 4;
        final int LOW_SIGNAL_WIFI = 5;

        // WiFi below NORMAL gives 5, otherwise -1. For mobile: all-unknown gives 1, 3G or 4G below
        // NORMAL gives 2, 2G above NORMAL gives 3, 2G below NORMAL gives 4. Anything else, such as
        // 2G exactly at NORMAL or 4G at or above it, gives -1. For example, 4G with a level below
        // NORMAL returns 2.
        if (networkType.equals(NetworkType.WIFI)) {
            Log.d("network", "wifi");
            if (level < SignalLevel.NORMAL.getValue()) {
                Logger.show("NETWORK_STATE: " + LOW_SIGNAL_WIFI);
                return LOW_SIGNAL_WIFI;
            } else {
                Logger.show("NETWORK_STATE: " + WIFI);
                return WIFI;
            }
        } else {
            Log.d("network", "Mobile Data");
            if (networkClass.equals(NetworkClass.UNKNOWN) && networkType.equals(NetworkType.UNKNOWN) && signalLevel.equals(SignalLevel.NO_SIGNAL_OR_UNKNOWN)) {

                Logger.show("NETWORK_STATE: " + NO_SIGNAL);
                return NO_SIGNAL;

            } else if (level < SignalLevel.NORMAL.getValue() && (networkClass.equals(NetworkClass._3G) || networkClass.equals(NetworkClass._4G))) {

                Logger.show("NETWORK_STATE: " + LOW_SIGNAL_MOBILE);
                return LOW_SIGNAL_MOBILE;

            } else if (networkClass.equals(NetworkClass._2G) && level > SignalLevel.NORMAL.getValue()) {
                Logger.show("NETWORK_STATE: " + LOW_SIGNAL_2G);
                return LOW_SIGNAL_2G;
            } else if (networkClass.equals(NetworkClass._2G) && level < SignalLevel.NORMAL.getValue()) {
                Logger.show("NETWORK_STATE: " + MEDIUM_SIGNAL_2G);
                return MEDIUM_SIGNAL_2G;
            } else {
                Logger.show("NETWORK_STATE: " + WIFI);
                return WIFI;
            }
        }
    }

    private void createNotificationChannel() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from API 26 (O). On older versions this does nothing.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(NOTIFICATION_CHANNEL_DESC);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.

            notificationManager.createNotificationChannel(channel);
        }
    }
}
