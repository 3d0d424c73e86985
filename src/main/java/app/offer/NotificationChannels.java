package app.offer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Thin static wrappers around the notification channel APIs that exist from API 26. Callers do
 * their own API level check.
 */
public abstract class NotificationChannels {

    /** The offers channel rings as an alarm, so it is made at high importance. */
    public static NotificationChannel createOffersChannel(String id, CharSequence name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel createUpdatesChannel(CharSequence name) {
        return new NotificationChannel("captain_updates", name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static void setTimeoutAfter(Notification.Builder builder, long durationMs) {
        builder.setTimeoutAfter(durationMs);
    }

    public static void applyDefaults(NotificationChannel channel) {
        channel.enableVibration(true);
        channel.enableLights(true);
    }

    /** Lock screens show the channel's notifications in their public version only. */
    public static void applyVisibility(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    }

    /** Empty on purpose, like FontPlatformApi's require methods: channels exist from API 26. */
    public static void ensureRegistered(NotificationManager manager) {}
}
