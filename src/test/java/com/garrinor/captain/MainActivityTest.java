/*
 * Exercises MainActivity's method-call handler under Robolectric. Each test sends a CallRequest
 * through handleMethodCall with a recording Reply and drains the main looper. It then checks the
 * first answer and its side effects: started intents, permission requests, posted notifications,
 * wake locks, offers stored through OfferNotifier.secondary, the "captain_push" preferences and
 * the alert MediaPlayer. start() builds a resumed activity before each test, and stop() resets the
 * two static values the activity and push code share, so one test's state cannot reach the next.
 */
package com.garrinor.captain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.view.WindowManager;

import app.offer.ActiveOffer;
import app.offer.OfferNotifier;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import bridge.CallRequest;
import push.NotificationChannels;
import reply.CallReply;

/**
 * Robolectric keeps posted work on a simulated main looper, so delayed replies and timers only run
 * when a test idles that looper or moves its clock.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Records what the activity answers, as the Flutter side would receive it. */
    static final class Reply implements CallReply {
        /**
         * Answers are kept in arrival order; call() only looks at the first one.
         */
        final List<Object> answers = new ArrayList<>();

        @Override public void success(Object result) { answers.add(result); }
        /**
         * Only the code is kept, so tests can compare a failure with a plain string such as
         * "error:bad_args"; the message and details are dropped.
         */
        @Override public void error(String code, String message, Object details) { answers.add("error:" + code); }
        @Override public void notImplemented() { answers.add("notImplemented"); }
    }

    /**
     * This is the Application the activity runs in, so its shadow sees the intents the activity
     * starts and the permissions granted to it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        // Every data source gets a known 500 ms duration with no preparation delay, so
        // ShadowMediaPlayer can prepare whatever sound the activity's alert player loads.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // setup() takes the activity through create, start and resume. Tests therefore begin with
        // the app in front, which the offer and alert tests depend on.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        MainActivity.alertRequested = false;
        NotificationChannels.registry.clear();
    }

    /**
     * This returns "(none)" when nothing answered. A handler that answers success(null) then gives
     * null instead, which is what tests such as openBatterySettings check with assertNull.
     */
    private Object call(String method, Object arguments) {
        Reply reply = new Reply();
        activity.handleMethodCall(new CallRequest(method, arguments), reply);
        // Idling before reading lets replies the activity posts to the main looper arrive first.
        shadowOf(Looper.getMainLooper()).idle();
        return reply.answers.isEmpty() ? "(none)" : reply.answers.get(0);
    }

    /** The actions of the activities started since the last look. */
    private List<String> started() {
        List<String> actions = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so started() also empties the
        // queue. Tests call it with the result unused to drop intents they do not want to check.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void setupStatusReportsTheTwentyItemChecklistInOrder() {
        // The keys are copied into a list and compared with a list, so the check depends on order:
        // the activity must return a map that keeps insertion order.
        Map<?, ?> map = (Map<?, ?>) call("setupStatus", null);
        assertEquals(List.of("play_services", "notifications", "location", "location_service", "offer_channel",
                "background_restriction", "full_screen", "overlay", "battery", "data_saver", "unused_app",
                "dnd_access", "autostart", "dnd_now", "battery_saver", "standby_bucket", "manufacturer", "brand",
                "sdk", "fingerprint"), new ArrayList<>(map.keySet()));
        assertEquals("missing", map.get("play_services"));
        assertEquals("ok", map.get("offer_channel"));
        assertEquals("unverifiable", map.get("autostart"));
        // The SDK level comes back as a string, not a number.
        assertEquals("35", map.get("sdk"));
    }

    @Test
    public void settingsScreensOpenOrFallBackToAppDetails() {
        // The battery screen opens directly while Robolectric does not check activities, and the
        // call answers success(null).
        assertNull(call("openBatterySettings", null));
        assertEquals(List.of("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"), started());
        call("openNotificationSettings", null);
        assertEquals(List.of("android.settings.APP_NOTIFICATION_SETTINGS"), started());

        // With activities checked, only the app details screen resolves.
        shadowOf(app).checkActivities(true);
        ResolveInfo details = new ResolveInfo();
        details.activityInfo = new ActivityInfo();
        details.activityInfo.packageName = "com.android.settings";
        details.activityInfo.name = "AppDetails";
        // The registered intent has to match the activity's fallback exactly, including the
        // "package:" data URI, or it will not resolve.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(
                "android.settings.APPLICATION_DETAILS_SETTINGS", android.net.Uri.parse("package:" + app.getPackageName())),
                details);
        assertNull(call("openBatterySettings", null));
        // Only the fallback shows up as started; the failed first attempt is not recorded.
        assertEquals(List.of("android.settings.APPLICATION_DETAILS_SETTINGS"), started());
    }

    @Test
    public void setupRequestFixesKnownItemsAndRejectsOthers() {
        // "location" is fixed with a runtime request for fine location, not with a settings
        // screen.
        assertEquals(true, call("setupRequest", "location"));
        assertEquals("android.permission.ACCESS_FINE_LOCATION",
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // This drops intents from earlier calls so the next check sees only the overlay screen.
        started();
        assertEquals(true, call("setupRequest", "overlay"));
        assertEquals(List.of("android.settings.action.MANAGE_OVERLAY_PERMISSION"), started());
        // "autostart" is a checklist item in setupStatus but has no fix, so it is refused. A
        // non-string item gives bad_args instead.
        assertEquals("error:unknown_item", call("setupRequest", "autostart"));
        assertEquals("error:bad_args", call("setupRequest", 3));
    }

    @Test
    public void notificationPermissionRepliesAfterTheUserAnswers() {
        Reply reply = new Reply();
        activity.handleMethodCall(new CallRequest("requestNotifications", null), reply);
        // The reply stays pending while the permission dialog is open; nothing answers until the
        // result arrives.
        assertTrue(reply.answers.isEmpty());
        // A grant result of 0 means granted, so the pending reply gets true. Because the flag is
        // read with a default of true, the next assert passes only if the activity stored false.
        activity.onRequestPermissionsResult(4502, new String[]{"android.permission.POST_NOTIFICATIONS"}, new int[]{0});
        assertEquals(List.of(true), reply.answers);
        assertFalse(app.getSharedPreferences("captain_push", 0).getBoolean("setup_notifications_denied", true));

        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        // With the permission already granted, the answer comes back straight away without a
        // result callback.
        assertEquals(true, call("requestNotifications", null));
    }

    @Test
    public void quickDenialOpensNotificationSettingsButALateOneDoesNot() {
        shadowOf(app).denyPermissions("android.permission.POST_NOTIFICATIONS");
        String[] permission = {"android.permission.POST_NOTIFICATIONS"};
        assertEquals(true, call("setupRequest", "notifications"));
        // A result of -1 means denied. Delivered with no simulated time passing since the request,
        // it counts as a quick denial: the denied flag is stored and notification settings open.
        activity.onRequestPermissionsResult(4502, permission, new int[]{-1});
        assertTrue(app.getSharedPreferences("captain_push", 0).getBoolean("setup_notifications_denied", false));
        assertTrue(started().contains("android.settings.APP_NOTIFICATION_SETTINGS"));

        call("setupRequest", "notifications");
        started();
        // After 600 ms of simulated time the same denial no longer opens settings, so the cutoff
        // for a quick denial lies below 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.onRequestPermissionsResult(4502, permission, new int[]{-1});
        assertEquals(List.of(), started());
        // Results for another request code are ignored.
        activity.onRequestPermissionsResult(1, permission, new int[]{0});
        // The flag is still set from the first denial, because the grant under code 1 was ignored.
        assertTrue(app.getSharedPreferences("captain_push", 0).getBoolean("setup_notifications_denied", false));
    }

    @Test
    public void testAlertHoldsAWakeLockThenPostsTheTestOffer() {
        // With 2.9 the call answers null at once and holds a wake lock. No notification appears
        // until two seconds of main-looper time pass; then the test offer is posted and stored,
        // and the lock is released.
        assertNull(call("setupTestAlert", 2.9));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(0, shadowOf(nm).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, shadowOf(nm).size());
        assertTrue(OfferNotifier.secondary.loadActiveOffer(app).isTest);
        assertFalse(lock.isHeld());

        // 121, -1 and the string "5" are all refused, so the delay must be a number inside a range
        // that excludes both 121 and -1.
        assertEquals("error:bad_args", call("setupTestAlert", 121));
        assertEquals("error:bad_args", call("setupTestAlert", -1));
        assertEquals("error:bad_args", call("setupTestAlert", "5"));
    }

    @Test
    public void pushTokenComesFromTheRegisteredFirebaseApp() throws Exception {
        // With no entry in NotificationChannels.registry, there is no Firebase app and the token
        // answer is null.
        assertNull(call("pushToken", null));
        // "[DEFAULT]" is the key the activity looks up, so registering an entry under it gives
        // FirebaseMessaging an instance to serve.
        NotificationChannels.registry.put("[DEFAULT]", new NotificationChannels("[DEFAULT]", app));
        Reply reply = new Reply();
        activity.handleMethodCall(new CallRequest("pushToken", null), reply);
        // The token is produced off the main thread, so the test polls for up to 100 × 20 ms,
        // about two seconds of real time. Each round idles the main looper so the answer posted
        // there is delivered.
        for (int i = 0; i < 100 && reply.answers.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String token = (String) reply.answers.get(0);
        // 64 characters is the hex form of the 32 random bytes FirebaseMessaging makes the token
        // from.
        assertEquals(64, token.length());
    }

    @Test
    public void offerAlertStoresAndPostsTheOfferAndClearRemovesIt() {
        // Offers need a map argument whose id is not blank: a space-only id and a bare string are
        // both refused.
        assertEquals("error:bad_args", call("offerAlert", Map.of("id", " ")));
        assertEquals("error:bad_args", call("offerAlert", "42"));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // While the app is in front a real offer is only stored, silenced.
        call("offerAlert", Map.of("id", "41"));
        assertTrue(OfferNotifier.secondary.loadActiveOffer(app).silenced);
        assertEquals(0, shadowOf(nm).size());

        // After pause the app is no longer in front, so the next offer is posted as a notification
        // as well as stored.
        controller.pause();
        assertNull(call("offerAlert", Map.of("id", 42, "pay", 12500, "place_en", "Mall")));
        ActiveOffer stored = OfferNotifier.secondary.loadActiveOffer(app);
        // The numeric id 42 is stored as the string "42", and pay comes back as a Long.
        assertEquals("42", stored.offerId);
        assertEquals(Long.valueOf(12500), stored.pay);
        assertEquals(1, shadowOf(nm).size());
        call("offerAlertClear", null);
        assertNull(OfferNotifier.secondary.loadActiveOffer(app));
        assertEquals(0, shadowOf(nm).size());
    }

    private boolean appHolds() {
        // "app" is the entry the activity's alert puts into the shared ring_holders set. The empty
        // default makes a missing set read as not held.
        return app.getSharedPreferences("captain_push", 0).getStringSet("ring_holders", java.util.Set.of()).contains("app");
    }

    @Test
    public void alertSoundPlaysOnlyWhileRequestedResumedAndAudible() {
        // alertStart builds a looping player and adds the "app" holder; alertStop releases the
        // player and removes the holder.
        call("alertStart", null);
        assertNotNull(activity.alertPlayer);
        assertTrue(activity.alertPlayer.isLooping());
        assertTrue(appHolds());
        call("alertStop", null);
        assertNull(activity.alertPlayer);
        assertFalse(appHolds());

        // A silenced stored offer keeps it quiet; a resume re-decides.
        call("alertStart", null);
        OfferNotifier.secondary.saveActiveOffer(app, new ActiveOffer("7", "", null, null, null, null, null,
                null, null, null, null, false, System.currentTimeMillis(), false));
        // Ending a silenced stored offer stops the sound once the looper runs. The request itself
        // stays set, which is why the resume below starts the sound again.
        OfferNotifier.secondary.endOffer(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.alertPlayer);
        controller.pause().resume();
        assertNotNull(activity.alertPlayer);
        // Leaving the screen stops the sound until it is resumed.
        controller.pause();
        assertNull(activity.alertPlayer);
        assertFalse(appHolds());
        controller.resume();
        assertNotNull(activity.alertPlayer);
        // Destroying the activity after pause leaves no player behind.
        controller.pause().stop().destroy();
        assertNull(activity.alertPlayer);
    }

    @Test
    public void resumeKeepsOnlyAFreshTestOffer() {
        long now = System.currentTimeMillis();
        // An offer saved 2.5 s ago with the test flag set counts as fresh and survives a resume.
        OfferNotifier.secondary.saveActiveOffer(app, new ActiveOffer("t", "", null, null, null, null, null,
                null, null, null, null, true, now - 2500, false));
        controller.pause().resume();
        assertNotNull(OfferNotifier.secondary.loadActiveOffer(app));
        // This offer is newer but lacks the test flag, and the resume clears it, so age alone does
        // not decide what is kept.
        OfferNotifier.secondary.saveActiveOffer(app, new ActiveOffer("r", "", null, null, null, null, null,
                null, null, null, null, false, now, false));
        controller.pause().resume();
        assertNull(OfferNotifier.secondary.loadActiveOffer(app));
    }

    @Test
    public void keepScreenOnSetsTheWindowFlagAndUnknownCallsAreNotImplemented() {
        call("keepScreenOn", true);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // A non-boolean argument such as "yes" clears the flag instead of being refused.
        call("keepScreenOn", "yes");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Method names the handler does not know answer notImplemented.
        assertEquals("notImplemented", call("reboot", null));
    }
}
