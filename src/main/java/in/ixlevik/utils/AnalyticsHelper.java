/*
 * Sends Google Analytics hits for app events. Each public send method fixes a category constant
 * and an action, then passes them to one of two private sendAnalyticsEvent overloads. Those
 * overloads fetch the global tracker through getTracker and send an event hit. Trackers are
 * created lazily and cached in mTrackers, so each TrackerName gets one Tracker for the life of
 * this object. Callers reach the shared instance through getInstance, which returns the object
 * held by AppApplication, and sending is gated by the analytics flag in the config's ad model.
 */
package in.ixlevik.utils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.ixlevik.AppApplication;
import in.ixlevik.R;

import java.util.HashMap;

public class AnalyticsHelper {

    private static final String CAT_STARTUP = "StartUps";
    private static final String CAT_STARTUP_AD_FAILED = "SplashAdFail";
    private static final String CAT_TIMEOUT = "Timeout";
    private static final String CAT_FAVORITES = "Favorites";
    private static final String CAT_SHARE = "Share";
    private static final String CAT_SHORTCUTS = "Shortcuts";
    private static final String CAT_SETTINGS = "Settings";
    private static final String CAT_TIMER = "Timer";
    private static final String CAT_SOCIAL = "Social";
    private static final String CAT_SCREEN = "Screen";
    private static final String CAT_PLAYING = "Playing";
    private static final String CAT_ERRORS = "Errors";
    private static final String CAT_PLAYERROR_EOS = "PlayError_EOS";
    private static final String CAT_PLAYERROR_NODATA = "PlayError_NoData";
    private static final String CAT_INTERSTITIAL = "Interstitial";
    private static final String CAT_SEARCH = "Search";
    private static final String CAT_DEEPLINKCOUNTRY = "DeepLinkCountry";
    private static final String CAT_DEEPLINKRADIO = "DeepLinkRadio";
    private static final String CAT_FAIL_ST_JSON_API = "STJSONFAIL";
    private static final String CAT_USER_RATING = "UserRating";
    private static final String CAT_USER_ALARM = "Alarm";

    private static final String CAT_ST_JSON_FAIL_WITH_SERVER = "ST_JSON_FAIL_SERVER";
    private static final String CAT_STATION_FAIL_WITH_SERVER = "STATION_FAIL_SERVER";
    private static final String CAT_COUNTRY_FAIL_WITH_SERVER = "COUNTRY_FAIL_SERVER";
    private static final String CAT_SET_USER_VISIBLE_HINT_CRASH = "User_Visible_Hint_Fail";

    /**
     * Cache of created trackers keyed by name; only getTracker fills it, and it does so under the
     * object's monitor.
     */
    private HashMap<TrackerName, Tracker> mTrackers;

    public enum TrackerName {
        APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER
    }

    public AnalyticsHelper() {
        mTrackers = new HashMap<>();
    }

    /**
     * Returns the cached Tracker for trackerId and creates it on first request: APP_TRACKER from
     * the tracking id in a string resource, GLOBAL_TRACKER and ECOMMERCE_TRACKER from their XML
     * configuration resources. It is synchronized so that two threads asking for the same name at
     * once cannot create two trackers.
     */
    synchronized Tracker getTracker(AppApplication application, TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(application.getApplicationContext());
            Tracker t;
            if (trackerId == TrackerName.APP_TRACKER)
                t = analytics.newTracker(application.getString(R.string.analytics_api_id));
            else if (trackerId == TrackerName.GLOBAL_TRACKER)
                t = analytics.newTracker(R.xml.global_tracker);
            else
                t = analytics.newTracker(R.xml.ecommerce_tracker);

            // Stored before returning, so later calls for the same name reuse this instance.
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    /**
     * Sends an event on the global tracker with the device's country code from AppApplication as
     * the label.
     */
    private void sendAnalyticsEvent(String catagory, String action) {
        try {
            if (AppApplication.getInstance().getConfigModel().getAdModel().isAnalyticsAvailable())
                getTracker(AppApplication.getInstance(), TrackerName.GLOBAL_TRACKER)
                        .send(new HitBuilders.EventBuilder().setCategory(catagory).setAction(action).setLabel(AppApplication.getCountryCode()).build());
        } catch (Exception e) {
            // Reached when anything in the try throws, whether the config lookup or the send. It
            // sends the same hit once more without consulting the analytics flag, and an exception
            // here propagates to the caller.
            getTracker(AppApplication.getInstance(), TrackerName.GLOBAL_TRACKER)
                    .send(new HitBuilders.EventBuilder().setCategory(catagory).setAction(action).setLabel(AppApplication.getCountryCode()).build());
        }
    }

    /**
     * Same as the two-argument form, but the caller supplies the label, as the play-failure and
     * server-failure events do.
     */
    private void sendAnalyticsEvent(String catagory, String action, String label) {
        try {
            if (AppApplication.getInstance().getConfigModel().getAdModel().isAnalyticsAvailable())
                getTracker(AppApplication.getInstance(), TrackerName.GLOBAL_TRACKER)
                        .send(new HitBuilders.EventBuilder().setCategory(catagory).setAction(action).setLabel(label).build());
        } catch (Exception e) {
            getTracker(AppApplication.getInstance(), TrackerName.GLOBAL_TRACKER)
                    .send(new HitBuilders.EventBuilder().setCategory(catagory).setAction(action).setLabel(label).build());
        }
    }

    public void sendScreenNameEvent(String screenName) {

        try {
            if (AppApplication.getInstance().getConfigModel().getAdModel().isAnalyticsAvailable()) {
                Tracker mTracker = getTracker(AppApplication.getInstance(), TrackerName.GLOBAL_TRACKER);
                // The screen name is set on the shared tracker before the screen-view hit so that
                // the hit carries it, and it stays set on that tracker for later hits.
                mTracker.setScreenName(screenName);
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        } catch (Exception e) {
            // Same fallback as sendAnalyticsEvent: on any exception the screen view is sent
            // without checking the flag.
            Tracker mTracker = getTracker(AppApplication.getInstance(), TrackerName.GLOBAL_TRACKER);
            mTracker.setScreenName(screenName);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /*
    * STATIC CALL TO GET ANALYTICS INSTANCE
    *
    * */
    public static AnalyticsHelper getInstance() {
        // Relies on AppApplication creating and holding the helper, so callers of this method
        // share one tracker cache.
        return AppApplication.getInstance().getAnalytics();
    }


    /*
    * STEP 1. Send App startup events
    *
    * */
    public void sendAppStartupEvent() {
        // The action is the make and model joined by '#', so make M and model N give "M#N"; the
        // label is the country code.
        sendAnalyticsEvent(CAT_STARTUP, AppApplication.getMobileMake() + "#" + AppApplication.getMobileModel());
    }

    /*
    * STEP 2. Send event for ads loaded or failed
    *
    * */
    public void sendAdFailedToLoadOnStartupEvent() {
        // Reports category Timeout with action Init.
        sendAnalyticsEvent(CAT_TIMEOUT, "Init");
    }

    public void sendStartupAdFailedEvent(String adUnit) {
    }

    /*
    * STEP 3. Send event for fav added
    *
    * */
    public void sendFavoriteAddedEvent(String popularityId) {
        // The id string becomes the action, so each station id is a separate action under its
        // category.
        sendAnalyticsEvent(CAT_FAVORITES, popularityId);
    }

    /*
    * STEP 3. Send event for station shared
    *
    * */
    public void sendStationSharedEvent(String popularityId) {
        sendAnalyticsEvent(CAT_SHARE, popularityId);
    }

    /*
    * STEP 3. Send event for shortcut added
    *
    * */
    public void sendShortcutAddedEvent(String popularityId) {
        sendAnalyticsEvent(CAT_SHORTCUTS, popularityId);
    }

    /*
    * STEP 4. Send event for settings open
    *
    * */
    public void sendSettingsOpenEvent() {
        sendAnalyticsEvent(CAT_SETTINGS, "Settings");
    }

    /*
    * STEP 4. Send event for timer
    *
    * */
    public void sendSleepTimerSetEvent(String duration) {
        // The duration string is sent unchanged as the action.
        sendAnalyticsEvent(CAT_TIMER, duration);
    }

    public void sendSocialTermEvent() {
        // Social events share one category and differ only by action.
        sendAnalyticsEvent(CAT_SOCIAL, "Terms");
    }

    public void sendSocialRateEvent() {
        sendAnalyticsEvent(CAT_SOCIAL, "Rate");
    }

    public void sendSocialTwitterEvent() {
        sendAnalyticsEvent(CAT_SOCIAL, "Twitter");
    }

    public void sendSocialFacebookEvent() {
        sendAnalyticsEvent(CAT_SOCIAL, "Facebook");
    }

    public void sendSocialGooglePlusEvent() {
        sendAnalyticsEvent(CAT_SOCIAL, "GooglePlus");
    }

    public void sendSocialWebEvent() {
        sendAnalyticsEvent(CAT_SOCIAL, "Web");
    }

    public void sendSocialFAQEvent() {
        sendAnalyticsEvent(CAT_SOCIAL, "FAQ");
    }

    /*
    * STEP 5. Send event for screen set for startup
    * 0 = All Screens | 1 = Fav and Recent | 2 = Recent
    * */
    public void sendScreenSetForStartupEvent(int found) {
        // Any value outside 0 to 2 reports "Stations" alone.
        switch (found) {
            // Values are cumulative: 0 sends three separate hits in the order Stations, Favorites,
            // Recent; 1 sends Favorites then Recent; 2 sends Recent only.
            case 0:
                sendAnalyticsEvent(CAT_SCREEN, "Stations");
                sendAnalyticsEvent(CAT_SCREEN, "Favorites");
                sendAnalyticsEvent(CAT_SCREEN, "Recent");
                break;
            case 1:
                sendAnalyticsEvent(CAT_SCREEN, "Favorites");
                sendAnalyticsEvent(CAT_SCREEN, "Recent");
                break;
            case 2:
                sendAnalyticsEvent(CAT_SCREEN, "Recent");
                break;
            default:
                sendAnalyticsEvent(CAT_SCREEN, "Stations");
        }
    }

    /*
    * STEP 6. Send event for playing of station
    *
    * */
    public void sendSuccessPlayEvent(String popularityId) {
        // MessageHandler calls this when a play succeeds, passing the station id of the last
        // metadata.
        sendAnalyticsEvent(CAT_PLAYING, popularityId);
    }

    public void sendFailPlayingEvent(String popularityId) {
        // Failure events put the station id in the action and "make#model" in the label instead of
        // the country code.
        sendAnalyticsEvent(CAT_ERRORS, popularityId, AppApplication.getMobileMake() + "#" + AppApplication.getMobileModel());
    }

    public void sendErrorPlayEOSEvent(String popularityId) {
        sendAnalyticsEvent(CAT_PLAYERROR_EOS, popularityId, AppApplication.getMobileMake() + "#" + AppApplication.getMobileModel());
    }

    public void sendErrorPlayNoDataEvent(String popularityId) {
        sendAnalyticsEvent(CAT_PLAYERROR_NODATA, popularityId, AppApplication.getMobileMake() + "#" + AppApplication.getMobileModel());
    }

    /*
    * STEP 7. Send event for Interstitial ads
    *
    * */
    public void sendAdShowedOnStartupEvent() {
        // Interstitial events differ only by an action naming where the ad was shown: Init, Play,
        // Like or BackPress.
        sendAnalyticsEvent(CAT_INTERSTITIAL, "Init");
    }

    public void sendAdShowedOnPlayEvent() {
        sendAnalyticsEvent(CAT_INTERSTITIAL, "Play");
    }

    public void sendAdShowedOnFavoriteEvent() {
        sendAnalyticsEvent(CAT_INTERSTITIAL, "Like");
    }

    public void sendAdShowedOnBackPressEvent() {
        sendAnalyticsEvent(CAT_INTERSTITIAL, "BackPress");
    }

    /*
    * STEP 8. Send event for Search Results
    *
    * */
    public void sendSearchStringEvent(String query) {
        // The raw query is the action, so each distinct query string is its own action.
        sendAnalyticsEvent(CAT_SEARCH, query);
    }

    public void sendDeepLinkCountryEvent(String country) {
        sendAnalyticsEvent(CAT_DEEPLINKCOUNTRY, country);
    }

    public void sendDeepLinkRadioEvent(String radio) {
        sendAnalyticsEvent(CAT_DEEPLINKRADIO, radio);
    }

    public void sendFailSTJsonEvent(String action) {
        sendAnalyticsEvent(CAT_FAIL_ST_JSON_API, action);
    }

    /*
     * STEP 9. Send event for rating done by user in app.
     * */
    public void sendUserRatingEvent(String rating) {
        sendAnalyticsEvent(CAT_USER_RATING, rating);
    }

    /*
     * STEP 10. Send event for alarm used by user.
     * */
    public void sendAlarmEvent(String alarm) {
        sendAnalyticsEvent(CAT_USER_ALARM, alarm);
    }


    /*
    * STEP 11. Send event for fail server with data
    *
    * */
    public void sendStJsonFailWithServer(String action, String response) {
        // The server response text is sent as the label.
        sendAnalyticsEvent(CAT_ST_JSON_FAIL_WITH_SERVER, action, response);
    }

    public void sendStationFailWithServer(String action, String response) {
        sendAnalyticsEvent(CAT_STATION_FAIL_WITH_SERVER, action, response);
    }

    public void sendCountryFailWithServer(String action) {
        // Only the action is passed, so the label is the country code.
        sendAnalyticsEvent(CAT_COUNTRY_FAIL_WITH_SERVER, action);
    }

    public void sendUserVisibleHintFailEvent(boolean shouldShow, String display) {
        // String concatenation turns the boolean into "true" or "false" to serve as the action.
        sendAnalyticsEvent(CAT_SET_USER_VISIBLE_HINT_CRASH, shouldShow + "", display);
    }
}
