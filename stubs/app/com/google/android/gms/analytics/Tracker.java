/*
 * Stand-in for Google Analytics v4's Tracker (play-services-analytics), compiled with the app
 * under the real class name, because the real library needs a Google project and Google's
 * servers. Only the members the app calls are here; a hit is one log line (android.util.Log).
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * This only logs the hit; the real tracker queues it to be sent.
     */
    public void send(Map<String, String> params) {
        Log.i(GoogleAnalytics.TAG, "send: screen=" + screenName + " " + params);
    }
}
