/*
 * Bridges calls from the UI layer to Android services and answers each one through its CallReply.
 * handleMethodCall dispatches on the method name: some calls open settings screens, one builds a
 * map of device setup checks, one fetches a push token, and others drive offer alerts. Three
 * things decide whether the looping alert sound plays: the static alertRequested and resumed
 * flags, and the offer stored in OfferNotifier.secondary. The lifecycle callbacks and the alert
 * calls each re-run updateAlertPlayback after changing one of them. The static weak instance lets
 * notifyVisibleOfferEnded reach the live activity. A notification permission request keeps its
 * reply in pendingResult until onRequestPermissionsResult answers it.
 */
package com.garrinor.captain;

import runnables.DispatchRunnable;

import app.offer.ActiveOffer;
import app.offer.OfferNotifier;
import app.offer.OfferParser;
import app.offer.OverlayTask;
import app.offer.ReplyListener;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import bridge.CallRequest;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import com.google.firebase.messaging.FirebaseMessaging;

import kotlin.collections.ArraysKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

import host.HostActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import result.Result;
import kotlin.Unit;

import playservices.PlayServicesAvailability;

import push.NotificationChannels;

import reply.CallReply;

import setup.SetupChecks;


import taskutil.TaskFactory;

import tasks.PendingTask;
import tasks.TaskSource;

import kotlin.text.StringsKt;

/**
 * Main activity: answers calls from the UI layer, reports the device setup
 * checklist and plays the looping offer alert sound.
 */
public final class MainActivity extends HostActivity {

    /**
     * Request code for the notification permission prompt. onRequestPermissionsResult ignores
     * results that carry any other code.
     */
    private static final int NOTIF_PERM_REQUEST = 4502;

    /**
     * Reply saved by requestNotifications while the system prompt is open. It is answered and
     * cleared in onRequestPermissionsResult. A second request made before then overwrites the
     * first one.
     */
    public CallReply pendingResult;
    /**
     * Non-null only while a prepared, started player exists. updateAlertPlayback treats null as
     * "not playing", and releasePlayer sets it back to null.
     */
    public MediaPlayer alertPlayer;
    /**
     * Set by the alertStart and alertStop calls. Because it is static and volatile, every instance
     * and thread sees the same request, even after the activity is recreated.
     */
    public static volatile boolean alertRequested;
    /** True while the activity is resumed. */
    public static volatile boolean resumed;
    /**
     * The reference is weak, so a destroyed activity can still be collected. onDestroy clears it
     * only while it still points at that same instance.
     */
    public static volatile WeakReference<MainActivity> instance;

    /**
     * Main-thread handler, used to post the delayed test-alert dispatch.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The live instance, if any, re-decides the sound now that the offer has ended. */
    public static void notifyVisibleOfferEnded() {
        // The volatile field is read once into a local, so the null check and get() work on the
        // same reference even if onDestroy clears the field meanwhile.
        WeakReference<MainActivity> ref = instance;
        MainActivity live = ref != null ? ref.get() : null;
        if (live != null) {
            live.updateAlertPlayback();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first, so notifyVisibleOfferEnded can reach this activity from the moment it
        // is created.
        instance = new WeakReference<>(this);
        // This instance has no player yet, so it starts with no "app" ring holder. That is the
        // same state releasePlayer leaves behind.
        OfferNotifier.primary.removeRingHolder(this, "app");
        // At app start: sync the app locales with the system, and write the baseline profile in
        // the background.
        new OverlayTask(getApplicationContext(), 3).run();
        new OverlayTask(getApplicationContext(), 1).run();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Set before updateAlertPlayback runs, because that method needs resumed to be true before
        // it will start the sound.
        resumed = true;
        // keep the stored offer only while it is a test one younger than three seconds
        OfferNotifier core = OfferNotifier.secondary;
        ActiveOffer a = core.loadActiveOffer(this);
        // Worked example: a test offer that arrived 2500 ms ago is kept. The same offer at exactly
        // 3000 ms is cleared, because the check is >=. A non-test offer is always cleared here.
        if (a == null
                || !a.isTest || System.currentTimeMillis() - a.arrivedMs >= 3000L) {
            core.clearOffer(this);
        }
        // Runs after the stored offer may have been cleared, so the silenced check reads the
        // current state.
        updateAlertPlayback();
    }

    @Override
    public final void onPause() {
        // Cleared before updateAlertPlayback so the decision below sees the activity as not
        // resumed and releases any player.
        resumed = false;
        super.onPause();
        // The sound plays only while resumed; onResume starts it again.
        updateAlertPlayback();
    }

    @Override
    public final void onDestroy() {
        // The player and its ring holder are released before the instance reference is dropped, so
        // no sound outlives the activity.
        releasePlayer();
        WeakReference<MainActivity> current = instance;
        // Identity check: if a newer activity has already registered itself, its reference is left
        // in place.
        if ((current != null ? current.get() : null) == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Stops, releases and forgets the player, then drops the "app" ring holder. MediaPlayer.stop
     * can throw in some player states, so that failure is ignored and release still runs. A second
     * call finds the field null and only repeats removeRingHolder.
     */
    public final void releasePlayer() {
        MediaPlayer player = alertPlayer;
        if (player != null) {
            try {
                player.stop();
            } catch (Throwable ignore) { }
            player.release();
        }
        alertPlayer = null;
        OfferNotifier.primary.removeRingHolder(this, "app");
    }

    /**
     * Loops the offer sound while an alert is requested, the activity is resumed
     * and the stored offer, if any, is audible; otherwise releases the player.
     */
    public final void updateAlertPlayback() {
        // Two notifier objects are used here: primary tracks ring holders and secondary holds the
        // stored offer.
        OfferNotifier core = OfferNotifier.primary;
        boolean want;
        // Truth table: requested and resumed with no stored offer means play. A stored offer that
        // is silenced means stop. Not requested, or not resumed, always means stop.
        if (alertRequested && resumed) {
            ActiveOffer stored = OfferNotifier.secondary.loadActiveOffer(this);
            want = stored == null || !stored.silenced;
        } else {
            want = false;
        }
        // A player is built only when none exists, so repeated calls never stack players. If the
        // sound is wanted and a player already exists, nothing happens.
        if (want && alertPlayer == null) {
            // The ring holder is added before the player is built. It is removed again if the
            // build fails, so a holder stays registered only while a live player exists.
            core.addRingHolder(this, "app");
            Object playerResult;
            MediaPlayer player = null;
            try {
                player = new MediaPlayer();
                // The sound plays on the alarm stream.
                player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                // The descriptor is closed on both paths through closeFinally.
                // MediaPlayer.setDataSource lets the caller close the descriptor once the call
                // returns.
                AssetFileDescriptor descriptor = getResources().openRawResourceFd(R.raw.new_offer);
                try {
                    player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                            descriptor.getLength());
                } catch (Throwable th) {
                    // Closes the descriptor while keeping the original error, then rethrows it to
                    // the outer catch, which logs it.
                    CloseableKt.closeFinally(descriptor, th);
                    throw th;
                }
                CloseableKt.closeFinally(descriptor, null);
                // Looping keeps the sound going until releasePlayer stops it. The raw resource is
                // local, so prepare runs synchronously before start.
                player.setLooping(true);
                player.prepare();
                player.start();
                playerResult = Result.constructor_impl(player);
            } catch (Throwable th) {
                // Any failure while building the player ends up here and is logged. alertPlayer
                // stays null, so a later call can try again. A player already built is released.
                if (player != null) player.release();
                playerResult = androidx.datastore.preferences.protobuf.c_2.c(th);
            }
            Throwable playerFailure = Result.exceptionOrNull_impl(playerResult);
            if (playerFailure != null) {
                Log.e("GarrinorDevice", "alert player failed", playerFailure);
            }
            // On failure the field becomes null. On success the wrapped value is the started
            // player itself, so it is cast back to MediaPlayer.
            alertPlayer = (MediaPlayer) (Result.isFailure_impl(playerResult) ? null : playerResult);
            if (alertPlayer == null) {
                core.removeRingHolder(this, "app");
            }
        } else if (!want && alertPlayer != null) {
            // Not wanted while a player exists: releasePlayer stops it and also removes the ring
            // holder.
            releasePlayer();
        }
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode,
                                                 final String[] permissions,
                                                 final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != NOTIF_PERM_REQUEST) {
            return;
        }
        // An empty or cancelled result leaves the index at -1 or out of range, which counts as not
        // granted.
        int notifIndex = ArraysKt.indexOf(permissions, "android.permission.POST_NOTIFICATIONS");
        // Worked example: permissions holds POST_NOTIFICATIONS and grantResults is empty. The
        // index is 0, which is not less than the length 0, so granted is false.
        boolean granted = notifIndex >= 0 && notifIndex < grantResults.length
                && grantResults[notifIndex] == PackageManager.PERMISSION_GRANTED;
        // denied with no rationale left to show
        boolean autoDenied = (!granted) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && (!shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS"));
        // Saved on every result for this request code, so a later grant writes false over an
        // earlier denial.
        getSharedPreferences("captain_push", MODE_PRIVATE).edit()
                .putBoolean("setup_notifications_denied", autoDenied)
                .apply();
        // such a denial within 500 ms of the request opens the notification settings
        if (autoDenied && SystemClock.elapsedRealtime() - SetupChecks.permissionRequestedAt < 500L) {
            SetupChecks.openSettings(this, SetupChecks.notificationSettingsIntent(this));
        }
        // The reply is answered only after the preference write and any settings launch. If this
        // result was not started by requestNotifications, it is null. It is cleared afterwards so
        // it is never answered twice.
        CallReply pending = pendingResult;
        if (pending != null) {
            pending.success(granted);
        }
        pendingResult = null;
    }

    /**
     * Every recognised case returns straight after arranging its one answer. pushToken and
     * requestNotifications answer later, from a listener or the permission callback. Any other
     * method name reaches notImplemented at the end.
     */
    public final void handleMethodCall(CallRequest call, CallReply result) {
        switch (call.method) {
            case "openBatterySettings":
                // Opens the battery optimisation list, or the app details screen if that fails.
                // The reply is success whichever screen opened.
                startActivitySafely(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
                result.success(null);
                return;
            case "openNotificationSettings":
                startActivitySafely(SetupChecks.notificationSettingsIntent(this));
                result.success(null);
                return;
            case "setupTestAlert": {
                Object wake = call.arguments;
                // The argument must be a Number. intValue truncates it, so 5.9 becomes 5. The
                // range is 0 to 120 inclusive, so 121 or a string gives bad_args.
                Number wakeNum = wake instanceof Number ? (Number) wake : null;
                Integer atS = wakeNum != null ? wakeNum.intValue() : null;
                if (atS == null || !(atS.intValue() >= 0 && atS.intValue() < 121)) {
                    result.error("bad_args", "setupTestAlert expects seconds in 0..120", null);
                    return;
                }
                int delay = atS.intValue();
                Context app = getApplicationContext();
                // PowerManager may be null. In that case no wake lock is taken, and the dispatch
                // is still posted with a null lock.
                PowerManager power = getSystemService(PowerManager.class);
                PowerManager.WakeLock lock = power != null
                        ? power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "garrinor:captain-test-alert")
                        : null;
                if (lock != null) {
                    PowerManager.WakeLock held = lock;
                    // Without reference counting, one release ends the lock however many times it
                    // was acquired.
                    held.setReferenceCounted(false);
                    // The timeout covers the delay plus 30 s. For example, a delay of 10 gives (10
                    // + 30) × 1000 = 40 000 ms. The lock therefore lapses by itself even if it is
                    // never released.
                    held.acquire((delay + 30L) * 1000L);
                }
                // Seconds become milliseconds: a delay of 10 posts after 10 000 ms. The reply
                // below is sent at once, not when the alert fires.
                mainHandler.postDelayed(new DispatchRunnable(this, lock, app), delay * 1000L);
                result.success(null);
                return;
            }
            case "setupStatus": {
                Object channelsResult;
                try {
                    // The offers channel is ensured first, so the offer_channel check below reads
                    // a channel that has just been set up. A failure here is only logged and the
                    // checklist carries on.
                    channelsResult = Result.constructor_impl(OfferNotifier.secondary.ensureOffersChannel(this));
                } catch (Throwable th) {
                    channelsResult = androidx.datastore.preferences.protobuf.c_2.c(th);
                }
                Throwable channelsFailure = Result.exceptionOrNull_impl(channelsResult);
                if (channelsFailure != null) {
                    Log.w("GarrinorSetup", "channels", channelsFailure);
                }
                // May be null. Each check that uses it handles null itself, mostly by reporting
                // "unverifiable".
                NotificationManager nm = getSystemService(NotificationManager.class);
                // Every check follows the same pattern. Its value is computed inside try. Any
                // throwable is logged and replaced with "unverifiable", so one failing check never
                // stops the others or the reply.
                String unverifiable = "unverifiable";

                Object playServicesResult;
                try {
                    playServicesResult = Result.constructor_impl(
                            PlayServicesAvailability.shared.statusCode(this, PlayServicesAvailability.minVersion) == 0
                                    ? "ok" : "missing");
                } catch (Throwable th) {
                    playServicesResult = androidx.datastore.preferences.protobuf.c_2.c(th);
                }
                Throwable playServicesFailure = Result.exceptionOrNull_impl(playServicesResult);
                if (playServicesFailure != null) {
                    Log.w("GarrinorSetup", "setup check play_services failed", playServicesFailure);
                    playServicesResult = unverifiable;
                }
                String playServices = (String) playServicesResult;
                Pair playServicesEntry = new Pair("play_services", playServices);

                Object notificationsResult;
                try {
                    notificationsResult = Result.constructor_impl(SetupChecks.notificationStatus(nm));
                } catch (Throwable th) {
                    notificationsResult = androidx.datastore.preferences.protobuf.c_2.c(th);
                }
                Throwable notificationsFailure = Result.exceptionOrNull_impl(notificationsResult);
                if (notificationsFailure != null) {
                    Log.w("GarrinorSetup", "setup check notifications failed", notificationsFailure);
                    notificationsResult = unverifiable;
                }
                String notifications = (String) notificationsResult;
                Pair notificationsEntry = new Pair("notifications", notifications);

                Object locationResult;
                try {
                    locationResult = Result.constructor_impl(
                            checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                                    ? "ok" : "missing");
                } catch (Throwable th) {
                    locationResult = androidx.datastore.preferences.protobuf.c_2.c(th);
                }
                Throwable locationFailure = Result.exceptionOrNull_impl(locationResult);
                if (locationFailure != null) {
                    Log.w("GarrinorSetup", "setup check location failed", locationFailure);
                    locationResult = unverifiable;
                }
                String location = (String) locationResult;
                Pair locationEntry = new Pair("location", location);

                Object locationServiceResult;
                try {
                    String state;
                    // From API 28 the LocationManager flag is used. Older systems read the
                    // location_mode secure setting, where 0 means off and any other mode means on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        LocationManager lm = getSystemService(LocationManager.class);
                        state = lm == null
                                ? "unverifiable" : lm.isLocationEnabled()
                                ? "ok" : "missing";
                    } else {
                        state = (Settings.Secure.getInt(getContentResolver(),
                                "location_mode", 0) != 0)
                                ? "ok" : "missing";
                    }
                    locationServiceResult = Result.constructor_impl(state);
                } catch (Throwable th) {
                    locationServiceResult = androidx.datastore.preferences.protobuf.c_2.c(th);
                }
                Throwable locationServiceFailure = Result.exceptionOrNull_impl(locationServiceResult);
                if (locationServiceFailure != null) {
                    Log.w("GarrinorSetup", "setup check location_service failed", locationServiceFailure);
                    locationServiceResult = unverifiable;
                }
                String locationService = (String) locationServiceResult;
                Pair locationServiceEntry = new Pair("location_service", locationService);

                Object offerChannelResult;
                try {
                    offerChannelResult = Result.constructor_impl(SetupChecks.offerChannelStatus(this, nm));
                } catch (Throwable th) {
                    offerChannelResult = androidx.datastore.preferences.protobuf.c_2.c(th);
                }
                Throwable offerChannelFailure = Result.exceptionOrNull_impl(offerChannelResult);
                if (offerChannelFailure != null) {
                    Log.w("GarrinorSetup", "setup check offer_channel failed", offerChannelFailure);
                    offerChannelResult = unverifiable;
                }
                String offerChannel = (String) offerChannelResult;
                Pair offerChannelEntry = new Pair("offer_channel", offerChannel);

                Object backgroundRestrictionResult;
                try {
                    String state;
                    // isBackgroundRestricted needs API 28, so older systems report "na". Here true
                    // means the app is restricted, so it maps to "missing".
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        state = "na";
                    } else {
                        ActivityManager am = getSystemService(ActivityManager.class);
                        state = am == null
                                ? "unverifiable" : am.isBackgroundRestricted()
                                ? "missing" : "ok";
                    }
                    backgroundRestrictionResult = Result.constructor_impl(state);
                } catch (Throwable th) {
                    backgroundRestrictionResult = androidx.datastore.preferences.protobuf.c_2.c(th);
                }
                Throwable backgroundRestrictionFailure = Result.exceptionOrNull_impl(backgroundRestrictionResult);
                if (backgroundRestrictionFailure != null) {
                    Log.w("GarrinorSetup", "setup check background_restriction failed",
                            backgroundRestrictionFailure);
                    backgroundRestrictionResult = unverifiable;
                }
                String backgroundRestriction = (String) backgroundRestrictionResult;
                Pair backgroundRestrictionEntry = new Pair("background_restriction", backgroundRestriction);

                Object fullScreenResult;
                try {
                    // Below API 34 the full-screen intent needs no separate grant, so the check
                    // reports "ok". On API 34 and later, NotificationManager is asked.
                    fullScreenResult = Result.constructor_impl(Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                            ? "ok"
                            : nm == null
                            ? "unverifiable" : (nm.canUseFullScreenIntent()
                            ? "ok" : "missing"));
                } catch (Throwable th) {
                    fullScreenResult = androidx.datastore.preferences.protobuf.c_2.c(th);
                }
                Throwable fullScreenFailure = Result.exceptionOrNull_impl(fullScreenResult);
                if (fullScreenFailure != null) {
                    Log.w("GarrinorSetup", "setup check full_screen failed", fullScreenFailure);
                    fullScreenResult = unverifiable;
                }
                String fullScreen = (String) fullScreenResult;
                Pair fullScreenEntry = new Pair("full_screen", fullScreen);

                Object overlayResult;
                try {
                    // Overlay granted gives "ok". Not granted, but a settings screen resolves to
                    // grant it, gives "missing". No such screen gives "na", meaning the device
                    // offers no way to grant it.
                    overlayResult = Result.constructor_impl(Settings.canDrawOverlays(this)
                            ? "ok"
                            : new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                            SetupChecks.packageUri(this)).resolveActivity(getPackageManager())
                            != null ? "missing" : "na");
                } catch (Throwable th) {
                    overlayResult = androidx.datastore.preferences.protobuf.c_2.c(th);
                }
                Throwable overlayFailure = Result.exceptionOrNull_impl(overlayResult);
                if (overlayFailure != null) {
                    Log.w("GarrinorSetup", "setup check overlay failed", overlayFailure);
                    overlayResult = unverifiable;
                }
                String overlay = (String) overlayResult;
                Pair overlayEntry = new Pair("overlay", overlay);

                Object batteryResult;
                try {
                    PowerManager pm = getSystemService(PowerManager.class);
                    // "ok" means the app is exempt from battery optimisation. A null PowerManager
                    // gives "unverifiable".
                    batteryResult = Result.constructor_impl(pm == null
                            ? "unverifiable" : pm.isIgnoringBatteryOptimizations(getPackageName())
                            ? "ok" : "missing");
                } catch (Throwable th) {
                    batteryResult = androidx.datastore.preferences.protobuf.c_2.c(th);
                }
                Throwable batteryFailure = Result.exceptionOrNull_impl(batteryResult);
                if (batteryFailure != null) {
                    Log.w("GarrinorSetup", "setup check battery failed", batteryFailure);
                    batteryResult = unverifiable;
                }
                String battery = (String) batteryResult;
                Pair batteryEntry = new Pair("battery", battery);

                Object dataSaverResult;
                try {
                    ConnectivityManager cm = getSystemService(ConnectivityManager.class);
                    // Only RESTRICT_BACKGROUND_STATUS_ENABLED counts as "missing". Both the
                    // whitelisted status and the disabled status report "ok".
                    dataSaverResult = Result.constructor_impl(cm == null
                            ? "unverifiable" : cm.getRestrictBackgroundStatus()
                            == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED
                            ? "missing" : "ok");
                } catch (Throwable th) {
                    dataSaverResult = androidx.datastore.preferences.protobuf.c_2.c(th);
                }
                Throwable dataSaverFailure = Result.exceptionOrNull_impl(dataSaverResult);
                if (dataSaverFailure != null) {
                    Log.w("GarrinorSetup", "setup check data_saver failed", dataSaverFailure);
                    dataSaverResult = unverifiable;
                }
                String dataSaver = (String) dataSaverResult;
                Pair dataSaverEntry = new Pair("data_saver", dataSaver);

                Object unusedAppResult;
                try {
                    // The auto-revoke exemption exists from API 30. Older systems report "na".
                    unusedAppResult = Result.constructor_impl(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                            ? getPackageManager().isAutoRevokeWhitelisted() ? "ok" : "missing"
                            : "na");
                } catch (Throwable th) {
                    unusedAppResult = androidx.datastore.preferences.protobuf.c_2.c(th);
                }
                Throwable unusedAppFailure = Result.exceptionOrNull_impl(unusedAppResult);
                if (unusedAppFailure != null) {
                    Log.w("GarrinorSetup", "setup check unused_app failed", unusedAppFailure);
                    unusedAppResult = unverifiable;
                }
                String unusedApp = (String) unusedAppResult;
                Pair unusedAppEntry = new Pair("unused_app", unusedApp);

                Object dndAccessResult;
                try {
                    dndAccessResult = Result.constructor_impl(SetupChecks.dndAccessStatus(this, nm));
                } catch (Throwable th) {
                    dndAccessResult = androidx.datastore.preferences.protobuf.c_2.c(th);
                }
                Throwable dndAccessFailure = Result.exceptionOrNull_impl(dndAccessResult);
                if (dndAccessFailure != null) {
                    Log.w("GarrinorSetup", "setup check dnd_access failed", dndAccessFailure);
                    dndAccessResult = unverifiable;
                }
                String dndAccess = (String) dndAccessResult;
                Pair dndAccessEntry = new Pair("dnd_access", dndAccess);
                // Fixed value: no check is made for this item.
                Pair autostartEntry = new Pair("autostart", "unverifiable");

                Object dndNowResult;
                try {
                    // The last three items are warnings, not checklist items. On failure they fall
                    // back to "unknown" or "off" rather than "unverifiable", and they share one
                    // log message.
                    Integer filter = nm != null ? nm.getCurrentInterruptionFilter() : null;
                    // Any other filter value, including INTERRUPTION_FILTER_UNKNOWN, reports
                    // "unknown".
                    dndNowResult = Result.constructor_impl(filter == null
                            ? "unknown" : filter.intValue() == NotificationManager.INTERRUPTION_FILTER_NONE
                            ? "total_silence" : filter.intValue() == NotificationManager.INTERRUPTION_FILTER_ALARMS
                            ? "alarms" : filter.intValue() == NotificationManager.INTERRUPTION_FILTER_PRIORITY
                            ? "priority" : filter.intValue() == NotificationManager.INTERRUPTION_FILTER_ALL
                            ? "off" : "unknown");
                } catch (Throwable th) {
                    dndNowResult = androidx.datastore.preferences.protobuf.c_2.c(th);
                }
                Throwable dndNowFailure = Result.exceptionOrNull_impl(dndNowResult);
                if (dndNowFailure != null) {
                    Log.w("GarrinorSetup", "setup warning failed", dndNowFailure);
                    dndNowResult = "unknown";
                }
                String dndNow = (String) dndNowResult;
                Pair dndNowEntry = new Pair("dnd_now", dndNow);

                Object batterySaverResult;
                try {
                    PowerManager pm = getSystemService(PowerManager.class);
                    // A null PowerManager reads as "off", the same value used when the check
                    // throws.
                    batterySaverResult = Result.constructor_impl(pm != null && pm.isPowerSaveMode()
                            ? "on" : "off");
                } catch (Throwable th) {
                    batterySaverResult = androidx.datastore.preferences.protobuf.c_2.c(th);
                }
                Throwable batterySaverFailure = Result.exceptionOrNull_impl(batterySaverResult);
                if (batterySaverFailure != null) {
                    Log.w("GarrinorSetup", "setup warning failed", batterySaverFailure);
                    batterySaverResult = "off";
                }
                String batterySaver = (String) batterySaverResult;
                Pair batterySaverEntry = new Pair("battery_saver", batterySaver);

                Object standbyBucketResult;
                try {
                    String bucket;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        UsageStatsManager usm = getSystemService(UsageStatsManager.class);
                        if (usm != null) {
                            int appStandbyBucket = usm.getAppStandbyBucket();
                            // Any other bucket, or API below 28, reports "unknown".
                            if (appStandbyBucket == UsageStatsManager.STANDBY_BUCKET_ACTIVE) {
                                bucket = "active";
                            } else if (appStandbyBucket == UsageStatsManager.STANDBY_BUCKET_WORKING_SET) {
                                bucket = "working_set";
                            } else if (appStandbyBucket == UsageStatsManager.STANDBY_BUCKET_FREQUENT) {
                                bucket = "frequent";
                            } else if (appStandbyBucket == UsageStatsManager.STANDBY_BUCKET_RARE) {
                                bucket = "rare";
                            } else if (appStandbyBucket == UsageStatsManager.STANDBY_BUCKET_RESTRICTED) {
                                bucket = "restricted";
                            } else {
                                bucket = "unknown";
                            }
                        } else {
                            bucket = "unknown";
                        }
                    } else {
                        bucket = "unknown";
                    }
                    standbyBucketResult = Result.constructor_impl(bucket);
                } catch (Throwable th) {
                    standbyBucketResult = androidx.datastore.preferences.protobuf.c_2.c(th);
                }
                Throwable standbyBucketFailure = Result.exceptionOrNull_impl(standbyBucketResult);
                if (standbyBucketFailure != null) {
                    Log.w("GarrinorSetup", "setup warning failed", standbyBucketFailure);
                    standbyBucketResult = "unknown";
                }
                String standbyBucket = (String) standbyBucketResult;
                Pair standbyBucketEntry = new Pair("standby_bucket", standbyBucket);

                String manufacturer = android.os.Build.MANUFACTURER;
                if (manufacturer == null) {
                    manufacturer = "";
                }
                // Locale.ROOT keeps lowercasing independent of the device locale, so "Xiaomi"
                // becomes "xiaomi" on every device.
                Pair manufacturerEntry = new Pair("manufacturer", manufacturer.toLowerCase(Locale.ROOT));
                String brand = android.os.Build.BRAND;
                if (brand == null) {
                    brand = "";
                }
                Pair brandEntry = new Pair("brand", brand.toLowerCase(Locale.ROOT));
                // Stored as a string, like every other value, so the map holds only string values.
                String sdk = String.valueOf(android.os.Build.VERSION.SDK_INT);
                Pair sdkEntry = new Pair("sdk", sdk);
                String fingerprint = android.os.Build.FINGERPRINT;
                // The fingerprint is passed through as-is, without the lowercasing applied to
                // manufacturer and brand. A null becomes an empty string.
                String fingerprintValue = fingerprint == null ? "" : fingerprint;
                Pair[] entries = {playServicesEntry, notificationsEntry, locationEntry,
                        locationServiceEntry, offerChannelEntry, backgroundRestrictionEntry, fullScreenEntry,
                        overlayEntry, batteryEntry, dataSaverEntry, unusedAppEntry, dndAccessEntry,
                        autostartEntry, dndNowEntry, batterySaverEntry, standbyBucketEntry, manufacturerEntry,
                        brandEntry, sdkEntry, new Pair("fingerprint", fingerprintValue)};
                // LinkedHashMap keeps the array's order in the reply. The capacity and the loop
                // bound are both 20, the length of entries, so adding an item means changing all
                // three.
                Map map = new LinkedHashMap<>(MapsKt.mapCapacity(20));
                for (int i = 0; i < 20; i++) {
                    Pair entry = entries[i];
                    map.put(entry.getFirst(), entry.getSecond());
                }
                result.success(map);
                return;
            }
            case "pushToken": {
                ArrayList channels;
                // The channel registry is copied under its lock, so it is never read while another
                // thread changes it. An empty registry replies null without fetching a token.
                synchronized (NotificationChannels.lock) {
                    channels = new ArrayList<>(NotificationChannels.registry.values());
                }
                if (channels.isEmpty()) {
                    result.success(null);
                    return;
                }
                FirebaseMessaging messaging;
                synchronized (FirebaseMessaging.class) {
                    // Obtained while holding the class lock, using the default value from
                    // NotificationChannels.
                    messaging = FirebaseMessaging.getInstance(NotificationChannels.getDefault());
                }
                PendingTask tokenTask;
                // Either branch produces a task. The listener added below answers the reply when
                // that task completes, so this call returns before the token arrives.
                if (messaging.d.j()) {
                    tokenTask = TaskFactory.failed(
                            new IllegalStateException("API disabled. Please use {@link #register()} instead or enable this API by removing {@code <meta-data android:name=\"firebase_messaging_installation_id_enabled\" android:value=\"true\" />} from your app's manifest."));
                } else {
                    TaskSource source = new TaskSource();
                    messaging.g.execute(new DispatchRunnable(11, messaging, source));
                    tokenTask = source.task;
                }
                // The reply is handed to the listener, which answers it asynchronously once the
                // task completes.
                tokenTask.addCompleteListener(new ReplyListener(result, 0));
                return;
            }
            case "offerAlert": {
                Object offerArgs = call.arguments;
                // A non-map argument is treated as an empty map. That then fails the id check
                // below with bad_args.
                Map args = offerArgs instanceof Map ? (Map) offerArgs : null;
                if (args == null) {
                    args = MapsKt.emptyMap();
                }
                ArrayList strings = new ArrayList<>();
                // Only String keys with non-null values survive, and each value is turned into
                // text. For example, {"id": 42, "x": null, 7: "a"} becomes {"id": "42"}.
                for (Map.Entry entry : (Set<Map.Entry>) args.entrySet()) {
                    Object key = entry.getKey();
                    Object value = entry.getValue();
                    Pair pair;
                    if (key instanceof String && value != null) {
                        pair = new Pair(key, value.toString());
                    } else {
                        pair = null;
                    }
                    if (pair != null) {
                        strings.add(pair);
                    }
                }
                Map stringArgs = MapsKt.toMap(strings);
                String id = (String) stringArgs.get("id");
                // A blank id such as "  " is treated like a missing one.
                if (id == null || StringsKt.isBlank(id)) {
                    id = null;
                }
                if (id == null) {
                    result.error("bad_args", "offerAlert expects the offer id", null);
                    return;
                }
                Map input;
                if (stringArgs.isEmpty()) {
                    input = Collections.singletonMap("order_id", id);
                } else {
                    // order_id is set to the id, replacing any order_id the caller sent. For
                    // example, {"id": "9", "order_id": "3"} becomes order_id "9".
                    Map copy = new LinkedHashMap<>(stringArgs);
                    copy.put("order_id", id);
                    input = copy;
                }
                // The parser receives the current time as the arrival time. If it returns null,
                // nothing is shown, but the reply is still success.
                ActiveOffer active = OfferParser.fromData(input, System.currentTimeMillis());
                if (active != null) {
                    OfferNotifier core = OfferNotifier.secondary;
                    Context appContext = getApplicationContext();
                    core.showOfferAlert(appContext, active);
                }
                result.success(null);
                return;
            }
            case "alertStop":
                // Clearing the flag and re-deciding releases any player at once.
                alertRequested = false;
                updateAlertPlayback();
                result.success(null);
                return;
            case "alertStart":
                // Setting the flag only starts the sound if the activity is resumed and the stored
                // offer, if any, is not silenced.
                alertRequested = true;
                updateAlertPlayback();
                result.success(null);
                return;
            case "offerAlertClear":
                // With no stored offer left, the decision depends only on the two flags. Clearing
                // a silenced offer while an alert is still requested and the activity is resumed
                // therefore starts the sound.
                OfferNotifier.secondary.clearOffer(this);
                updateAlertPlayback();
                result.success(null);
                return;
            case "setupRequest": {
                Object arg = call.arguments;
                // A non-string argument gives bad_args. An IllegalArgumentException from
                // requestSetupItem becomes unknown_item. Any other exception is not caught here.
                // The reply says whether a screen was launched.
                String item = arg instanceof String ? (String) arg : null;
                if (item == null) {
                    result.error("bad_args", "setupRequest expects the item name", null);
                    return;
                }
                boolean launched;
                try {
                    launched = SetupChecks.requestSetupItem(this, item);
                } catch (IllegalArgumentException e) {
                    result.error("unknown_item", e.getMessage(), null);
                    return;
                }
                result.success(launched);
                return;
            }
            case "requestNotifications":
                // Below API 33 there is no runtime permission, and the same applies once it is
                // granted. In those cases the reply is whether notifications are enabled, and a
                // null manager counts as false.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                        || checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                    NotificationManager nm = getSystemService(NotificationManager.class);
                    result.success(nm != null && nm.areNotificationsEnabled());
                    return;
                } else {
                    // Saved before the prompt opens, so the result callback can find it.
                    pendingResult = result;
                    requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"},
                            NOTIF_PERM_REQUEST);
                    return;
                }
            case "keepScreenOn":
                // Only Boolean.TRUE turns the flag on. Null or any other value clears it.
                if (Intrinsics.areEqual(call.arguments, Boolean.TRUE)) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                result.success(null);
                return;
            default:
                break;
        }
        // Reached only by the default case. Every recognised case returns earlier.
        result.notImplemented();
    }

    /** Starts the intent, falling back to the app details screen if that fails. */
    public final void startActivitySafely(Intent intent) {
        // Any throwable from the first launch, such as a missing activity, triggers the fallback
        // to this package's app details screen. A failure of the fallback is swallowed too, so
        // this method never throws and callers cannot tell which screen opened.
        Object launched;
        try {
            startActivity(intent);
            launched = Result.constructor_impl(Unit.INSTANCE);
        } catch (Throwable th) {
            launched = androidx.datastore.preferences.protobuf.c_2.c(th);
        }
        // The wrapped value is used only to test for failure. Its content is never read.
        if (Result.exceptionOrNull_impl(launched) != null) {
            try {
                startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + getPackageName())));
                Result.constructor_impl(Unit.INSTANCE);
            } catch (Throwable th) {
                Result.constructor_impl(new Result.Failure(th));
            }
        }
    }
}
