package com.garrebex.ocndenwa;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.calldb.DatabaseManager;

import app.common.AppUtils;
import app.common.PrefsStore;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import h6.i_2;

import java.util.UUID;

import q3.f_2;
import q3.l_2;

import res.XmlRes;

import s2.d_2;
import s2.e_2;
import s2.h_2;
import s2.k_2;

public class OCNApplication extends Application {

    private static d_2 analytics;
    private static k_2 tracker;

    //Firebase Analytics
    private static FirebaseAnalytics firebaseAnalytics;

    private FirebaseRemoteConfig remoteConfig;

    /**
     * Static helper that depends on firebaseAnalytics, which is only set in onCreate. A call
     * before the Application is created throws NullPointerException. The three strings go out as
     * ocn_screen, ocn_category and ocn_action under the event name key.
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
     * An empty label is sent as "-" instead. A null label throws on length().
     */
    public static void sendEventHit(Context ctx, String screen, String category, String action, String label) {
        if(label.length() == 0)
            label = "-";

        // The cast requires the process Application to be OCNApplication.
        k_2 t = ((OCNApplication) ctx.getApplicationContext()).getTracker();
        t.k(screen);
        // Send events
        t.f(new e_2().d(category).c(action).e(label).f(0L).a());
    }

    public static void sendScreenView(Context ctx, String screen) {
        k_2 t = ((OCNApplication) ctx.getApplicationContext()).getTracker();
        t.k(screen);
        t.f(new h_2().a());
    }

    /**
     * Synchronized so that concurrent first calls create the tracker only once. The analytics
     * field must already be set by onCreate.
     */
    public synchronized k_2 getTracker() {
        if (tracker == null) {
            tracker = analytics.m(XmlRes.analytics_tracker);
        }
        return tracker;
    }

    public void fetchRemoteConfig(){

        // The 3600-second argument is the minimum fetch interval, so a fetch within one hour can
        // be served from cache. The result is copied to prefs under REMOTE_MSG.
        remoteConfig.fetch(3600L).c(new f_2<Void>() {
            @Override
            public void a(l_2<Void> task) {

                task.m();
                String messages = remoteConfig.f("config_data");
                PrefsStore store = new PrefsStore(OCNApplication.this);
                store.putString("REMOTE_MSG", messages);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        analytics = d_2.k(this);
        analytics.n(false);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        remoteConfig = FirebaseRemoteConfig.c();

        new i_2.b_2().c();

        // This must run after remoteConfig is assigned above.
        fetchRemoteConfig();

        DatabaseManager.getInstance(this);
        AppUtils.init(this);

        Bundle ocnBundle = new Bundle();
        ocnBundle.putString("started_app_OCN","アプリ起動");
        PrefsStore store = new PrefsStore(OCNApplication.this);
        // The UUID is created once and then persisted, so every APP_OPEN event carries the same id
        // until app data is cleared.
        String uuid = store.getString("MY_UUID", null);
        if(uuid == null) {
            uuid = UUID.randomUUID().toString();
            store.putString("MY_UUID", uuid);
        }
        ocnBundle.putString("UUID", uuid);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, ocnBundle);
    }
}
