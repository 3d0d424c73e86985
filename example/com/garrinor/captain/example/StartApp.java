/*
 * Drives the app in a Robolectric JVM from system properties. Each call is parsed into a method
 * and a plain Java argument, then handed to MainActivity.handleMethodCall with a reply that
 * collects results, and the main looper runs until a reply arrives. The activity is then sent to
 * the background, and each push becomes a messaging intent for a new CaptainMessagingService.
 * After every call and push, report prints the notifications it has not printed yet and drains the
 * activities started since the last report.
 */
package com.garrinor.captain.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.garrinor.captain.CaptainMessagingService;
import com.garrinor.captain.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import bridge.CallRequest;
import push.NotificationChannels;
import reply.CallReply;

/**
 * Starts the app under Robolectric, the way the README's start command does: MainActivity answers
 * the calls in -Dcalls ("method" or "method=JSON", separated by ';'), as the Flutter UI would send
 * them, then, with the app in the background, CaptainMessagingService gets the pushes in -Dpushes
 * (JSON objects, separated by ';').
 * Each reply is printed, with whether the alert sound plays, the notifications posted and the
 * activities started after it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Identity hashes of notifications already printed. The shadow manager returns every posted
     * notification each time, so report prints only those not in this set.
     */
    private final Set<Integer> shown = new HashSet<>();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Firebase's own start-up registers the default app before any activity starts.
        NotificationChannels.registry.put(NotificationChannels.DEFAULT_NAME,
                new NotificationChannels(NotificationChannels.DEFAULT_NAME, app));
        // The host's media player needs the details of res/raw/new_offer to play it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // setup runs the activity through create, start and resume, so calls reach an activity in
        // front.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        for (String call : System.getProperty("calls", "").split(";")) {
            // Empty pieces, for example from a trailing ';' or an unset property, are skipped.
            if (call.isBlank()) continue;
            int eq = call.indexOf('=');
            // For example 'getToken' gives method getToken and args null, and 'setupTestAlert=5'
            // gives method setupTestAlert and args 5.
            String method = (eq < 0 ? call : call.substring(0, eq)).trim();
            // The text after the first '=' is read as one JSON value, and plain turns it into
            // maps, lists and scalars, as the Flutter side would send them.
            Object args = eq < 0 ? null : plain(new JSONTokener(call.substring(eq + 1)).nextValue());
            List<String> replies = new ArrayList<>();
            activity.handleMethodCall(new CallRequest(method, args), new CallReply() {
                @Override public void success(Object result) { replies.add("success " + result); }
                @Override public void error(String code, String message, Object details) {
                    replies.add("error " + code + ": " + message);
                }
                @Override public void notImplemented() { replies.add("notImplemented"); }
            });
            // Only setupTestAlert with a numeric argument moves the virtual clock, by that many
            // seconds. With '=5', timers due within 5 s run; any other call runs only what is due
            // now.
            long waitSeconds = "setupTestAlert".equals(method) && args instanceof Number ? ((Number) args).longValue() : 0;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(waitSeconds));
            // Replies sent from other threads are waited for in real time: at most 50 rounds of
            // 100 ms, about 5 s, with the looper run after each sleep.
            for (int i = 0; i < 50 && replies.isEmpty(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("call " + method + (args == null ? "" : " " + args) + " -> "
                    + (replies.isEmpty() ? "(no reply)" : String.join(", ", replies)));
            System.out.println("  alert sound " + (activity.alertPlayer != null && activity.alertPlayer.isPlaying()
                    ? "playing" : "off"));
            // Reported after the reply, so the notifications and activities a call caused are
            // listed under that call.
            report(app);
        }
        // Pushes find the app in the background: an offer rings only while MainActivity is not in front.
        controller.pause().stop();
        for (String push : System.getProperty("pushes", "").split(";")) {
            if (push.isBlank()) continue;
            JSONObject data = new JSONObject(push);
            Bundle extras = new Bundle();
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Every field goes into the extras as a string.
                extras.putString(key, data.getString(key));
            }
            Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(extras);
            // A fresh service is built for each push: create, then startCommand delivers the
            // intent with start id 1.
            Robolectric.buildService(CaptainMessagingService.class, intent).create().startCommand(0, 1);
            // Runs the work the service posted to the main thread before the report.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("push " + data);
            report(app);
        }
    }

    private void report(Application app) {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // add returns false for a notification printed earlier, so it is not printed again.
            if (shown.add(System.identityHashCode(n))) {
                System.out.println("  posted [" + n.getChannelId() + "] "
                        + n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        // getNextStartedActivity removes what it returns, so each intent is printed once and the
        // loop ends when none are left.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("  started " + started);
        }
    }

    /** JSON as the Flutter codec hands it over: maps, lists, strings, numbers, booleans, null. */
    private static Object plain(Object json) throws Exception {
        // Converts nested objects and arrays recursively; the LinkedHashMap keeps keys in the
        // order the object yields them.
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) list.add(plain(array.get(i)));
            return list;
        }
        // JSONObject.NULL becomes Java null; strings, numbers and booleans pass through unchanged.
        return json == JSONObject.NULL ? null : json;
    }
}
