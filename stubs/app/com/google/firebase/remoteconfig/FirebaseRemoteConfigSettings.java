/*
 * Stand-in for Firebase Remote Config's settings (firebase-config), compiled with the app under
 * the real class name, because the real library needs a Google project and Google's servers.
 * Only the members the app calls are here; the app builds settings with no options set.
 */
package com.google.firebase.remoteconfig;

/**
 * Keeps nothing from its builder, unlike the real settings.
 */
public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings(Builder builder) {
    }

    public static class Builder {

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
