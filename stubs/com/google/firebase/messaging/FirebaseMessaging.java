// Stand-in for Firebase Messaging: one instance per registered app; the token is made on the
// device at first use and kept in the app's preferences. No server is contacted.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import push.NotificationChannels;

public final class FirebaseMessaging {
    private static final Map<NotificationChannels, FirebaseMessaging> instances = new HashMap<>();

    /** The app's messaging settings. */
    public final Settings d;
    /** Runs the token work off the caller's thread. */
    public final Executor g = Executors.newSingleThreadExecutor();
    public final Context context;

    private FirebaseMessaging(NotificationChannels app) {
        this.context = app.context;
        this.d = new Settings(app.context);
    }

    public static synchronized FirebaseMessaging getInstance(NotificationChannels app) {
        FirebaseMessaging messaging = instances.get(app);
        if (messaging == null) {
            messaging = new FirebaseMessaging(app);
            instances.put(app, messaging);
        }
        return messaging;
    }

    /** The device's token, made once from secure random bytes and then kept. */
    public synchronized String blockingGetToken() {
        SharedPreferences prefs = context.getSharedPreferences("com.google.firebase.messaging", 0);
        String token = prefs.getString("token", null);
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b));
            }
            token = hex.toString();
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }

    /** Reads the messaging switches from the manifest's application meta-data. */
    public static final class Settings {
        public final Context context;

        Settings(Context context) {
            this.context = context;
        }

        /** True when the manifest turns the installation-id token API off. */
        public boolean j() {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle meta = info.metaData;
                return meta != null && meta.containsKey("firebase_messaging_installation_id_enabled")
                        && !meta.getBoolean("firebase_messaging_installation_id_enabled");
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }
}
