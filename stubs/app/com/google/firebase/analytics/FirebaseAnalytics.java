/*
 * Stand-in for Firebase Analytics (firebase-analytics), compiled with the app under the real
 * class name. The real library needs a Google project (google-services.json) and Google's
 * servers, which this build does not have. Only the members the app calls are here; an event
 * or a screen is recorded as one log line (android.util.Log) and nothing else.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static FirebaseAnalytics instance;

    /** Event names the app uses, with the real library's values. */
    public static class Event {
        public static final String APP_OPEN = "app_open";

        protected Event() {
        }
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * This only logs the event; the real library records it and uploads it to Google's servers in
     * batches.
     */
    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent: " + name + " " + params);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        String screenClass = screenClassOverride != null
                ? screenClassOverride : activity.getClass().getSimpleName();
        Log.i(TAG, "setCurrentScreen: " + screenName + " (" + screenClass + ")");
    }
}
