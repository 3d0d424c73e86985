package app.offer;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.garrinor.captain.IncomingOfferActivity;
import com.garrinor.captain.MainActivity;
import com.garrinor.captain.OfferAlertReceiver;
import com.garrinor.captain.R;

import kotlin.collections.SetsKt;
import kotlin.collections.CollectionsKt;
import platform.NotificationChannelApi;

import kotlin.collections.ArraysKt;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;

/**
 * Posts and clears the incoming offer alert and persists the active offer.
 *
 * While any ring holder is registered, the alarm stream is raised to its maximum and a total
 * silence Do Not Disturb filter is relaxed to alarms only; both are restored once the last
 * holder is removed.
 */
public final class OfferNotifier {
    /**
     * Each instance has its own monitor for the synchronized methods, so calls through primary and
     * calls through secondary do not lock each other out.
     */
    public static final OfferNotifier primary = new OfferNotifier();
    public static final OfferNotifier secondary = new OfferNotifier();

    private static final String PREFS_NAME = "captain_push";
    private static final int ALERT_NOTIFICATION_ID = 4201;
    private static final int RECONCILE_REQUEST_CODE = 4202;
    /**
     * The same request code is reused for several PendingIntents. They stay distinct because their
     * target class or action differs, and FLAG_UPDATE_CURRENT refreshes a matching one instead of
     * adding another.
     */
    private static final int PENDING_INTENT_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    private static final String RING_LOG_TAG = "CourierRing";
    private static final String PUSH_LOG_TAG = "CourierPush";

    /**
     * Relaxes a total silence interruption filter to alarms only, remembering the filter so it can
     * be restored. Only attempted below API 35.
     */
    public static void liftTotalSilence(Context context, SharedPreferences prefs) {
        // From API 35 the interruption filter is never touched here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            NotificationManager nm = context.getSystemService(NotificationManager.class);
            if (nm != null && nm.isNotificationPolicyAccessGranted()
                    && nm.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_NONE) {
                boolean lifted;
                try {
                    nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALARMS);
                    lifted = true;
                } catch (Throwable throwable) {
                    lifted = false;
                    Log.w(RING_LOG_TAG, "could not lift total silence", throwable);
                }
                // The filter is saved only when the lift succeeded and nothing is saved yet. A
                // later holder therefore cannot overwrite the first saved value.
                if (lifted && !prefs.contains("ring_saved_filter")) {
                    prefs.edit().putInt("ring_saved_filter", NotificationManager.INTERRUPTION_FILTER_NONE).apply();
                }
            }
        }
    }

    public static PendingIntent createMainActivityIntent(Context context) {
        return PendingIntent.getActivity(context, ALERT_NOTIFICATION_ID,
                new Intent(context, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PENDING_INTENT_FLAGS);
    }

    /** Saves the current alarm volume once, then raises the alarm stream to its maximum. */
    public static void raiseAlarmVolume(Context context, SharedPreferences prefs) {
        Object service = context.getSystemService(Context.AUDIO_SERVICE);
        AudioManager audio = service instanceof AudioManager ? (AudioManager) service : null;
        if (audio == null) {
            return;
        }
        // The volume is saved only once, so a repeated call does not record the already raised
        // maximum as the value to restore.
        if (!prefs.contains("ring_saved_volume")) {
            prefs.edit().putInt("ring_saved_volume", audio.getStreamVolume(AudioManager.STREAM_ALARM)).apply();
        }
        try {
            audio.setStreamVolume(AudioManager.STREAM_ALARM, audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
        } catch (Throwable throwable) {
            Log.w(RING_LOG_TAG, "could not raise the alarm volume", throwable);
        }
        // Records the volume actually reached, which can differ from the maximum if setting it
        // failed. Restore compares against this value to detect a change by the user.
        prefs.edit().putInt("ring_raised_volume", audio.getStreamVolume(AudioManager.STREAM_ALARM)).apply();
    }

    /** Puts back the saved interruption filter, unless it was changed away from alarms only. */
    public static void restoreInterruptionFilter(Context context, SharedPreferences prefs) {
        if (prefs.contains("ring_saved_filter")) {
            int savedFilter = prefs.getInt("ring_saved_filter", NotificationManager.INTERRUPTION_FILTER_NONE);
            // The key is removed before the restore is attempted, so the restore is one-shot even
            // when the filter is not alarms only or the call throws.
            prefs.edit().remove("ring_saved_filter").apply();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                NotificationManager nm = context.getSystemService(NotificationManager.class);
                if (nm != null && nm.isNotificationPolicyAccessGranted()
                        && nm.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_ALARMS) {
                    try {
                        nm.setInterruptionFilter(savedFilter);
                    } catch (Throwable throwable) {
                        Log.w(RING_LOG_TAG, "could not restore the interruption filter", throwable);
                    }
                }
            }
        }
    }

    /** Puts back the saved alarm volume, unless the volume was changed since it was raised. */
    public static void restoreAlarmVolume(Context context, SharedPreferences prefs) {
        String savedKey;
        // Either key can hold the saved volume, and ring_saved_volume takes precedence.
        if (prefs.contains("ring_saved_volume")) {
            savedKey = "ring_saved_volume";
        } else {
            if (!prefs.contains("saved_alarm_volume")) {
                return;
            }
            savedKey = "saved_alarm_volume";
        }
        int savedVolume = prefs.getInt(savedKey, 0);
        // -1 means no raised volume was recorded, and the saved volume is then restored
        // unconditionally.
        int raisedVolume = prefs.getInt("ring_raised_volume", -1);
        // All three keys are cleared before restoring, so a failed restore is not retried on the
        // next release.
        prefs.edit().remove("ring_saved_volume").remove("ring_raised_volume").remove("saved_alarm_volume").apply();
        Object service = context.getSystemService(Context.AUDIO_SERVICE);
        AudioManager audio = service instanceof AudioManager ? (AudioManager) service : null;
        // For example, with saved 3 and raised 7, a current volume of 7 goes back to 3, but a
        // volume the user set to 5 stays at 5.
        if (audio != null && (raisedVolume < 0 || audio.getStreamVolume(AudioManager.STREAM_ALARM) == raisedVolume)) {
            try {
                audio.setStreamVolume(AudioManager.STREAM_ALARM, savedVolume, 0);
            } catch (Throwable throwable) {
                Log.w(RING_LOG_TAG, "could not restore the alarm volume", throwable);
            }
        }
    }

    public static Uri offerSoundUri(Context context) {
        // Refers to the raw resource new_offer by name in this package.
        return Uri.parse("android.resource://" + context.getPackageName() + "/raw/new_offer");
    }

    /** Registers a ring holder and raises the alarm while any holder remains. */
    public synchronized void addRingHolder(Context context, String holder) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> stored = prefs.getStringSet("ring_holders", SetsKt.<String>emptySet());
        // The set returned by getStringSet must not be modified, so it is copied. A null result is
        // treated as empty.
        Set<String> holders = new LinkedHashSet<>(stored != null ? stored : SetsKt.<String>emptySet());
        // This is a set, so adding the same holder twice counts once and one removal releases it.
        holders.add(holder);
        prefs.edit().putStringSet("ring_holders", holders).apply();
        // Lift and raise run on every add, even when other holders exist. The saved originals are
        // still kept from the first add.
        liftTotalSilence(context, prefs);
        raiseAlarmVolume(context, prefs);
    }

    /** Reads the stored offer, or null when there is none or it cannot be parsed. */
    public synchronized ActiveOffer loadActiveOffer(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stored = prefs.getString("active_offer", null);
        if (stored == null) {
            return null;
        }
        try {
            // Malformed JSON or any other failure while building the offer yields null, so a
            // corrupt entry behaves like no offer.
            return OfferParser.fromJson(new JSONObject(stored));
        } catch (Throwable throwable) {
            return null;
        }
    }

    /**
     * Makes sure the offers channel exists and returns its id.
     *
     * A channel's sound and Do Not Disturb bypass are fixed once it is created, so the stored
     * channel is reused unless it is gone, or policy access has been granted since it was made
     * while it cannot bypass Do Not Disturb, is not turned off, and bypass was not yet requested.
     * In those cases a new channel is created under a fresh timestamped id.
     *
     * @return the offers channel id, or an empty string below API 26 or without a notification manager.
     */
    public synchronized String ensureOffersChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return "";
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        if (nm == null) return "";
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Runs on every call, before the stored channel is looked up.
        NotificationChannels.ensureRegistered(nm);
        boolean bypassGranted = nm.isNotificationPolicyAccessGranted();

        NotificationChannel existing = null;
        String storedId = prefs.getString("offers_channel_id", null);
        if (storedId != null) {
            existing = nm.getNotificationChannel(storedId);
        }
        // The bypass condition can hold only once per grant: the new channel stores its requested
        // bypass flag, which turns this check off. A channel the user switched off is never
        // recreated.
        boolean bypassWorthAsking = existing != null
                && bypassGranted
                && !existing.canBypassDnd()
                && existing.getImportance() != NotificationManager.IMPORTANCE_NONE
                && !prefs.getBoolean("offers_channel_bypass_requested", false);
        boolean needNew = existing == null || bypassWorthAsking;

        String channelId;
        if (!needNew) {
            channelId = existing.getId();
        } else {
            // Re-creating an existing id cannot change its sound or bypass, so a new channel needs
            // an id not used before.
            channelId = "captain_offers_" + System.currentTimeMillis();
            NotificationChannelApi.ensureSupported();
            NotificationChannel ch = NotificationChannels.createOffersChannel(
                    channelId, context.getString(R.string.offers_channel));
            ch.setDescription(context.getString(R.string.offers_channel_body));
            ch.setSound(OfferNotifier.offerSoundUri(context),
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build());
            NotificationChannels.applyDefaults(ch);
            ch.setVibrationPattern(new long[]{0L, 500L, 250L, 500L, 250L, 500L});
            NotificationChannels.applyVisibility(ch);
            // Bypass is requested only when policy access is granted. Without access the channel
            // is made without it.
            ch.setBypassDnd(bypassGranted);
            nm.createNotificationChannel(ch);
            prefs.edit()
                    .putString("offers_channel_id", channelId)
                    .putBoolean("offers_channel_bypass_requested", bypassGranted)
                    .apply();
        }

        // Drop every other offers channel, keeping only the current one.
        for (NotificationChannel c : nm.getNotificationChannels()) {
            // The prefix must match the one used at 210, or old channels would survive.
            if (c.getId().startsWith("captain_offers_")
                    && !c.getId().equals(channelId)) {
                nm.deleteNotificationChannel(c.getId());
            }
        }
        NotificationChannelApi.ensureSupported();
        // showUpdateNotification posts to captain_updates after calling this method, which keeps
        // that channel present.
        nm.createNotificationChannel(
                NotificationChannels.createUpdatesChannel(context.getString(R.string.updates_channel)));
        return channelId;
    }

    /** Unregisters a ring holder and restores the volume and filter once no holder remains. */
    public synchronized void removeRingHolder(Context context, String holder) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> stored = prefs.getStringSet("ring_holders", SetsKt.<String>emptySet());
        Set<String> holders = new LinkedHashSet<>(stored != null ? stored : SetsKt.<String>emptySet());
        // Removing an unknown holder is harmless and still rewrites the set.
        holders.remove(holder);
        prefs.edit().putStringSet("ring_holders", holders).apply();
        if (!holders.isEmpty()) {
            return;
        }
        // Restores happen only after the last holder is gone, volume first and then the filter.
        restoreAlarmVolume(context, prefs);
        restoreInterruptionFilter(context, prefs);
    }

    public synchronized void saveActiveOffer(Context context, ActiveOffer active) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Null clears the stored offer.
        if (active == null) {
            editor.remove("active_offer");
        } else {
            editor.putString("active_offer", active.toJson().toString());
        }
        editor.apply();
    }

    /**
     * Posts the alert for a new offer and starts the indications.
     *
     * A repeat of an offer that is already stored and not silenced changes nothing; a test offer
     * is always shown. While MainActivity is resumed a real offer is only stored, silenced, and
     * nothing rings.
     *
     * @param context a context of any kind; an application context is taken.
     * @param active  the offer to show.
     */
    public void showOfferAlert(Context context, ActiveOffer active) {
        Context app = context.getApplicationContext();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        if (nm == null) return;
        String channel = ensureOffersChannel(app);
        ActiveOffer previous = loadActiveOffer(app);
        // A repeat is dropped only if the stored copy is the same offer and not silenced. Test
        // offers are never dropped.
        boolean duplicate = !active.isTest
                && Objects.equals(previous != null ? previous.offerId : null, active.offerId)
                && !previous.silenced;
        if (duplicate) {
            return;
        }
        if (MainActivity.resumed && !active.isTest) {
            // Storing a silenced copy means a later repeat of this offer is not treated as a
            // duplicate and will ring.
            saveActiveOffer(app, ActiveOffer.withSilenced(active));
            return;
        }

        saveActiveOffer(app, active);
        // clearOffer and endOffer release this same "push" holder.
        OfferNotifier.primary.addRingHolder(app, "push");

        OfferTextFormatter text = new OfferTextFormatter(app);
        long now = System.currentTimeMillis();
        String bigText = CollectionsKt.joinToString(ArraysKt.filterNotNull(new String[]{
                text.bodyText(active), text.priceText(active), text.kmSubtitle(active)}), "\n", "", "", -1, "...", null);
        // When every part is null, the offer's fallbackBody is used, or an empty string when that
        // is null too.
        if (bigText.length() == 0) bigText = active.fallbackBody != null ? active.fallbackBody : "";

        Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? NotificationChannels.createBuilder(app, channel)
                : new Notification.Builder(app))
                .setSmallIcon(R.drawable.ic_stat_garrinor)
                .setColor(app.getColor(R.color.garrinor_primary))
                .setContentTitle(text.titleText(active));
        String price = text.priceText(active);
        // The collapsed line prefers the price and shows the joined text only when there is no
        // price.
        builder.setContentText(price == null ? bigText : price)
                .setStyle(new Notification.BigTextStyle().bigText(bigText))
                .setCategory(Notification.CATEGORY_ALARM)
                // Lock screens show the public version below instead of the offer details.
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setPublicVersion((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? NotificationChannels.createBuilder(app, channel)
                        : new Notification.Builder(app))
                        .setSmallIcon(R.drawable.ic_stat_garrinor)
                        .setColor(app.getColor(R.color.garrinor_primary))
                        .setContentTitle(text.resourceString(R.string.offer_new))
                        .setContentText(text.resourceString(R.string.offer_public_text))
                        .setCategory(Notification.CATEGORY_ALARM)
                        .build())
                .setAutoCancel(true)
                .setContentIntent(createMainActivityIntent(app))
                .setDeleteIntent(PendingIntent.getBroadcast(app, ALERT_NOTIFICATION_ID,
                        new Intent(app, OfferAlertReceiver.class).setAction("com.garrinor.captain.offer.DISMISSED"),
                        PENDING_INTENT_FLAGS))
                .setFullScreenIntent(PendingIntent.getActivity(app, ALERT_NOTIFICATION_ID,
                                new Intent(app, IncomingOfferActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                                PENDING_INTENT_FLAGS),
                        true)
                .addAction(new Notification.Action.Builder(
                                Icon.createWithResource(app, R.drawable.ic_stat_garrinor),
                                text.resourceString(R.string.offer_action_open),
                                createMainActivityIntent(app))
                        .build())
                .addAction(new Notification.Action.Builder(
                                Icon.createWithResource(app, R.drawable.ic_stat_garrinor),
                                text.resourceString(R.string.offer_action_silence),
                                PendingIntent.getBroadcast(app, ALERT_NOTIFICATION_ID,
                                        new Intent(app, OfferAlertReceiver.class)
                                                .setAction("com.garrinor.captain.offer.SILENCE"),
                                        PENDING_INTENT_FLAGS))
                        .build());

        // Counts down to the expiry while it is still in the future.
        Number expiresMs = active.expiresMs;
        // Only a future expiry gets a countdown. A past or missing one leaves the default time.
        if (expiresMs != null && expiresMs.longValue() > now) {
            builder.setWhen(expiresMs.longValue()).setShowWhen(true)
                    .setUsesChronometer(true).setChronometerCountDown(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            long timeout = active.expiryMs() - now;
            // The timeout is at least one second. For example, an expiry 5000 ms in the past gives
            // -5000, which becomes 1000.
            NotificationChannels.setTimeoutAfter(builder, Math.max(1000L, timeout));
        } else {
            // Below API 26 there are no channels, so priority, alarm sound and vibration go on the
            // notification itself.
            builder.setPriority(Notification.PRIORITY_MAX)
                    .setSound(OfferNotifier.offerSoundUri(app),
                            new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_ALARM)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                    .build())
                    .setDefaults(Notification.DEFAULT_VIBRATE);
        }
        Notification notification = builder.build();
        // Repeat the alert sound until the notification is cancelled or the shade is opened.
        notification.flags |= Notification.FLAG_INSISTENT;
        // Always the same id, so a new offer replaces the previous alert rather than stacking.
        nm.notify(ALERT_NOTIFICATION_ID, notification);

        // Safety check shortly after the offer expires; inexact, but allowed to fire while idle.
        AlarmManager alarm = app.getSystemService(AlarmManager.class);
        if (alarm != null) {
            // A fixed request code and action yield the same PendingIntent each time, so a newer
            // offer's alarm replaces the previous one.
            PendingIntent when = PendingIntent.getBroadcast(app, RECONCILE_REQUEST_CODE,
                    new Intent(app, OfferAlertReceiver.class)
                            .setAction("com.garrinor.captain.offer.RECONCILE"),
                    PENDING_INTENT_FLAGS);
            try {
                alarm.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        active.expiryMs() + 3000L, when);
            } catch (Throwable throwable) {
                Log.w(PUSH_LOG_TAG, "could not schedule the offer safety check", throwable);
            }
        }

        IncomingOfferActivity.mainHandler.post(IncomingOfferActivity::refreshOffer);
        Context ringContext = app.getApplicationContext();
        RingHandler.handler.post(() -> RingHandler.sync(ringContext));
    }

    /**
     * Posts a plain update notification, with the image as big picture and large icon when given.
     *
     * @param context any context, an application context is taken.
     * @param id      the notification id, so a newer one with the same id replaces it.
     * @param title   the short heading.
     * @param text    the full text.
     * @param logo    the image to show, or null for text only.
     */
    public void showUpdateNotification(Context context, int id, String title, String text, Bitmap logo) {
        Context app = context.getApplicationContext();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        if (nm == null) return;
        // Called only for its side effect of creating both channels before posting to
        // captain_updates.
        ensureOffersChannel(app);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? NotificationChannels.createBuilder(app, "captain_updates")
                : new Notification.Builder(app);
        builder.setSmallIcon(R.drawable.ic_stat_garrinor)
                .setColor(app.getColor(R.color.garrinor_primary))
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(logo != null
                        ? new Notification.BigPictureStyle().bigPicture(logo).bigLargeIcon((Bitmap) null).setSummaryText(text)
                        : new Notification.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(OfferNotifier.createMainActivityIntent(app));
        if (logo != null) builder.setLargeIcon(logo);
        nm.notify(id, builder.build());
    }

    /**
     * Clears the live offer: cancels the alert, forgets the stored offer and releases the push
     * ring holder.
     *
     * @param context any context, an application context is taken.
     */
    public void clearOffer(Context context) {
        Context app = context.getApplicationContext();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        if (nm != null) {
            // Cancelled by notification id, whichever offers channel it was posted to.
            nm.cancel(ALERT_NOTIFICATION_ID);
        }
        saveActiveOffer(app, null);
        // The volume and filter are restored only if no other holder remains.
        OfferNotifier.primary.removeRingHolder(app, "push");
        IncomingOfferActivity.mainHandler.post(IncomingOfferActivity::dismissFromDart);
        RingHandler.handler.post(RingHandler::releaseIfIdle);
    }

    /**
     * Ends the alert for the stored offer without forgetting it: the notification is cancelled,
     * the offer is kept marked as silenced and the push ring holder is released.
     */
    public void endOffer(Context context) {
        Context app = context.getApplicationContext();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        if (nm != null) nm.cancel(ALERT_NOTIFICATION_ID);
        // Read and written under the store's one monitor, so a newer offer saved meanwhile is not
        // overwritten. Keeping a silenced copy lets a repeat of the same offer ring again instead
        // of being dropped as a duplicate.
        synchronized (OfferNotifier.secondary) {
            ActiveOffer current = OfferNotifier.secondary.loadActiveOffer(app);
            if (current != null) OfferNotifier.secondary.saveActiveOffer(app, ActiveOffer.withSilenced(current));
        }
        OfferNotifier.primary.removeRingHolder(app, "push");
        MainActivity.mainHandler.post(MainActivity::notifyVisibleOfferEnded);
        IncomingOfferActivity.mainHandler.post(IncomingOfferActivity::refreshOffer);
        Context ringContext = app.getApplicationContext();
        RingHandler.handler.post(() -> RingHandler.sync(ringContext));
    }
}
