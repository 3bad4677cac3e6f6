// Stand-in for Google Analytics (play-services-analytics), which no registry serves: a tracker
// that logs each hit it is sent (android.util.Log, tag "Analytics") with its current screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private static final String TAG = "Analytics";

    private final String name;
    private volatile String screenName;

    Tracker(String name) {
        this.name = name;
    }

    /** Kept for the hits sent after it. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, "tracker=" + name + " screen=" + screenName + " hit=" + hit);
    }
}
