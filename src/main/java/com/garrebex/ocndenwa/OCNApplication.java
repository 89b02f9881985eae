/*
 * Sets up two analytics back ends, Google Analytics and Firebase Analytics, plus Firebase Remote
 * Config when the process starts, and offers static helpers that the screens call to log events
 * and screen views. The static helpers use static fields that are assigned in onCreate, so they
 * only work after the application object has been created. At startup, a Remote Config fetch
 * copies "config_data" into preferences under REMOTE_MSG. The database manager and AppUtils are
 * initialised, and an app-open event is logged with a per-install UUID kept in preferences.
 */
package com.garrebex.ocndenwa;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.calldb.DatabaseManager;

import app.common.AppUtils;
import app.common.PrefsStore;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.UUID;

import res.XmlRes;

public class OCNApplication extends Application {

    /**
     * Assigned in onCreate; getTracker dereferences it, so calling getTracker before onCreate
     * throws.
     */
    private static GoogleAnalytics analytics;
    /**
     * Shared by every caller and created lazily on first use; getTracker is synchronized so two
     * concurrent first calls cannot create two trackers.
     */
    private static Tracker tracker;

    //Firebase Analytics
    private static FirebaseAnalytics firebaseAnalytics;

    private FirebaseRemoteConfig remoteConfig;

    /**
     * Packs screen, category and action into a Bundle under the ocn_ keys and logs it with key as
     * the Firebase event name.
     */
    public static void logEvent(String screen, String category, String action, String key) {

        Bundle ocnBundle = new Bundle();
        // Add data
        ocnBundle.putString("ocn_screen", screen);
        ocnBundle.putString("ocn_category", category);
        ocnBundle.putString("ocn_action", action);

        firebaseAnalytics.logEvent(key, ocnBundle);
    }

    public static void trackScreen(Activity activity, String screenName, String screenClass){

        firebaseAnalytics.setCurrentScreen(activity, screenName, screenClass);
    }

    /**
     * An empty label is replaced with "-", and the event value is always 0. The screen name is set
     * on the shared tracker before sending, so this hit and later hits are attributed to that
     * screen. The context's application context must be an OCNApplication or the cast fails.
     */
    public static void sendEventHit(Context ctx, String screen, String category, String action, String label) {
        if(label.length() == 0)
            label = "-";

        Tracker t = ((OCNApplication) ctx.getApplicationContext()).getTracker();
        t.setScreenName(screen);
        // Send events
        t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(0L).build());
    }

    public static void sendScreenView(Context ctx, String screen) {
        Tracker t = ((OCNApplication) ctx.getApplicationContext()).getTracker();
        t.setScreenName(screen);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Builds the tracker from the XmlRes.analytics_tracker configuration the first time, then
     * returns the same instance.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = analytics.newTracker(XmlRes.analytics_tracker);
        }
        return tracker;
    }

    public void fetchRemoteConfig(){

        // Fetches with a 3600-second cache expiration; the callback stores whatever getString
        // returns for "config_data" whether or not the task succeeded.
        remoteConfig.fetch(3600L).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {

                task.isSuccessful();
                String messages = remoteConfig.getString("config_data");
                PrefsStore store = new PrefsStore(OCNApplication.this);
                store.putString("REMOTE_MSG", messages);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // setDryRun(false) makes the tracker actually dispatch hits instead of discarding them.
        analytics = GoogleAnalytics.getInstance(this);
        analytics.setDryRun(false);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        remoteConfig = FirebaseRemoteConfig.getInstance();

        new FirebaseRemoteConfigSettings.Builder().build();

        // The fetch is asynchronous, so the rest of onCreate continues before REMOTE_MSG is
        // written.
        fetchRemoteConfig();

        DatabaseManager.getInstance(this);
        AppUtils.init(this);

        Bundle ocnBundle = new Bundle();
        ocnBundle.putString("started_app_OCN","アプリ起動");
        PrefsStore store = new PrefsStore(OCNApplication.this);
        // The UUID is generated and saved only when none is stored, so the same id is sent on
        // every later launch.
        String uuid = store.getString("MY_UUID", null);
        if(uuid == null) {
            uuid = UUID.randomUUID().toString();
            store.putString("MY_UUID", uuid);
        }
        ocnBundle.putString("UUID", uuid);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, ocnBundle);
    }
}
