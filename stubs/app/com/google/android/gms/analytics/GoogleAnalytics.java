/*
 * Stand-in for Google Analytics v4 (play-services-analytics), compiled with the app under the
 * real class name. The real library needs a Google project (a tracking id) and Google's
 * servers, which this build does not have. Only the members the app calls are here; its
 * trackers record a hit as one log line (android.util.Log) and nothing else.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public final class GoogleAnalytics {

    static final String TAG = "GAv4";

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setDryRun(boolean dryRun) {
        Log.i(TAG, "setDryRun: " + dryRun);
    }

    /**
     * configResId is ignored here; the real library reads the tracker's settings from that XML
     * resource.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
