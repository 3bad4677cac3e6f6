/*
 * Stores and reads a handful of app settings in the default SharedPreferences of a given Context:
 * a domain string, two integer counters, a startup-screen string and a play-on-start flag. Each
 * setter opens an editor, writes one key and calls commit(), which blocks until the write is done.
 * Each getter falls back to a fixed default when its key was never written, so getters may be
 * called before any setter.
 */
package in.ixlevik.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {
    /**
     * These strings are the keys values are saved under, so renaming one leaves earlier saved
     * values unreachable.
     */
    private static final String PREF_DEFAULT_DOMAIN = "this_domain";
    private static final String PREF_SHOWAD_BUG = "showad";
    private static final String PREF_RATE_APP = "r";
    /**
     * These two keys are public so code outside this class can use them; this class reads the
     * play-on-start key but never writes it.
     */
    public static final String PREF_STARTUP_SCREEN = "startScreenNew";
    public static final String PREF_PLAY_STATION_ON_START = "checkboxPref";


    /**
     * Puts the domain in the preferences
     *
     * @param mContext A valid context
     * @param domain The current domain
     */
    public static void setDefaultDomain(Context mContext, String domain) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(PREF_DEFAULT_DOMAIN, domain)
                .commit();
    }

    /**
     * Reads the domain from preferences
     *
     * @param mContext A valid context
     * @return Returns the domain, or "default" if none is stored
     */
    public static String getDefaultDomain(Context mContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getString(PREF_DEFAULT_DOMAIN, DomainHelper.PREFERENCE_DEFAULT_DOMAIN);
    }

    /**
     * Replaces whatever count was stored under the showad key; a read before any write returns 0.
     */
    public static void setShowAdsBugFix(Context mContext, int count) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putInt(PREF_SHOWAD_BUG, count)
                .commit();
    }

    public static int getShowAdsBugFix(Context mContext) {
        Context context = mContext;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(PREF_SHOWAD_BUG, 0);
    }

    /**
     * The rate-app counter lives under the single-letter key r, and a read before any write
     * returns 0.
     */
    public static void  setRateAppPref(Context mContext, int count) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putInt(PREF_RATE_APP, count).commit();
    }
    public static int getRateAppPref(Context mContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getInt(PREF_RATE_APP, 0);
    }

    public static void setStartupScreenPref(Context mContext, String s) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(PREF_STARTUP_SCREEN, s)
                .commit();
    }

    /**
     * The stored string is read twice, once for Logger.show and once for the return value; both
     * reads give "0" when nothing was set.
     */
    public static String getStartupScreenPref(Context mContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        Logger.show(prefs.getString(PREF_STARTUP_SCREEN, "0"));
        return prefs.getString(PREF_STARTUP_SCREEN, "0");
    }

    /**
     * Returns false until the checkboxPref key holds true.
     */
    public static boolean hasPlayOnStartupEnabled(Context mContext) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getBoolean(PREF_PLAY_STATION_ON_START, false);
    }
}
