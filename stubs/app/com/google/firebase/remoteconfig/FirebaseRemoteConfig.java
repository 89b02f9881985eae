/*
 * Stand-in for Firebase Remote Config (firebase-config), compiled with the app under the real
 * class name. The real library needs a Google project and fetches from Google's servers, which
 * this build does not have. This small replacement asks the remote-config server stand-in in
 * stubs/host/ (stubs.remoteconfig.RemoteConfigServer) instead, at the URL of the app's string
 * resource remote_config_url, as the real library reads its project settings from string
 * resources. Only the members the app calls are here: fetch reads the server's JSON object of
 * parameters off the main thread and completes its Task when the answer is in (it fails when no
 * server answers); getString answers the fetched value of a key, "" for a key it has no value for.
 */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds fetched parameters in one shared map that fetch replaces as a whole from a background
 * thread and getString reads.
 */
public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";

    private static FirebaseRemoteConfig instance;

    private volatile Map<String, String> values = new HashMap<String, String>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * Ignores minimumFetchIntervalInSeconds and asks the server on every call, whereas the real
     * library answers from its cache until that interval has passed.
     */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        Context context = ActivityThread.currentApplication();
        final String url = context.getString(context.getResources()
                .getIdentifier("remote_config_url", "string", context.getPackageName()));
        final TaskCompletionSource<Void> result = new TaskCompletionSource<Void>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fetched values take effect at once, unlike the real library, where getString
                    // returns them only after activate.
                    values = read(url);
                    Log.i(TAG, "fetch: " + values);
                    result.setResult(null);
                } catch (Exception e) {
                    Log.i(TAG, "fetch failed: " + e);
                    result.setException(e);
                }
            }
        }).start();
        return result.getTask();
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    /** The parameters that the server at url answers, each value as a string. */
    private static Map<String, String> read(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            JSONObject json;
            try (InputStream in = connection.getInputStream()) {
                json = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
            }
            Map<String, String> fetched = new HashMap<String, String>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fetched.put(key, json.getString(key));
            }
            return fetched;
        } finally {
            connection.disconnect();
        }
    }
}
