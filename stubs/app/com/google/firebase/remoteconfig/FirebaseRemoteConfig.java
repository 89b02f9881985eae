/*
 * Stand-in for Firebase Remote Config (firebase-config), compiled with the app under the real
 * class name. The real library needs a Google project and fetches from Google's servers, which
 * this build does not have. Only the members the app calls are here: a fetch completes at once
 * with nothing fetched, so getString answers "" for every key, as the real one does for a key
 * it has no value for.
 */
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        Log.i(TAG, "fetch: no server, nothing fetched (interval " + minimumFetchIntervalInSeconds + "s)");
        return Tasks.forResult(null);
    }

    public String getString(String key) {
        return "";
    }
}
