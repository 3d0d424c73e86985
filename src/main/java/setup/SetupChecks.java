package setup;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

/** The device checklist's checks and the screens or permission prompts that fix each item. */
public abstract class SetupChecks {
    /** Same code as MainActivity's, so its onRequestPermissionsResult takes the answer. */
    private static final int NOTIF_PERM_REQUEST = 4502;
    private static final int LOCATION_PERM_REQUEST = 4503;

    /** elapsedRealtime of the last notification permission prompt. */
    public static volatile long permissionRequestedAt;

    public static Uri packageUri(Context context) {
        return Uri.parse("package:" + context.getPackageName());
    }

    public static Intent notificationSettingsIntent(Context context) {
        return new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                .putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
    }

    /** Starts the screen and tells whether it could be started. */
    public static boolean openSettings(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static String notificationStatus(NotificationManager nm) {
        return nm == null ? "unverifiable" : nm.areNotificationsEnabled() ? "ok" : "missing";
    }

    /** The offers channel made by OfferNotifier must exist and ring at high importance. */
    public static String offerChannelStatus(Context context, NotificationManager nm) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return "na";
        }
        if (nm == null) {
            return "unverifiable";
        }
        String id = context.getSharedPreferences("captain_push", Context.MODE_PRIVATE).getString("offers_channel_id", null);
        NotificationChannel channel = id == null ? null : nm.getNotificationChannel(id);
        return channel != null && channel.getImportance() >= NotificationManager.IMPORTANCE_HIGH
                ? "ok" : "missing";
    }

    public static String dndAccessStatus(Context context, NotificationManager nm) {
        return nm == null ? "unverifiable" : nm.isNotificationPolicyAccessGranted() ? "ok" : "missing";
    }

    /**
     * Opens the screen or prompt that fixes one checklist item and tells whether it was started.
     *
     * @throws IllegalArgumentException for an item with no screen or prompt.
     */
    public static boolean requestSetupItem(Activity activity, String item) {
        Uri pkg = packageUri(activity);
        switch (item) {
            case "notifications":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                    permissionRequestedAt = SystemClock.elapsedRealtime();
                    activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"},
                            NOTIF_PERM_REQUEST);
                    return true;
                }
                return openSettings(activity, notificationSettingsIntent(activity));
            case "location":
                activity.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"},
                        LOCATION_PERM_REQUEST);
                return true;
            case "location_service":
                return openSettings(activity, new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
            case "offer_channel":
                return openSettings(activity, new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS")
                        .putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName())
                        .putExtra("android.provider.extra.CHANNEL_ID", activity
                                .getSharedPreferences("captain_push", Context.MODE_PRIVATE).getString("offers_channel_id", null)));
            case "background_restriction":
                return openSettings(activity, new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", pkg));
            case "full_screen":
                return openSettings(activity, new Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT", pkg));
            case "overlay":
                return openSettings(activity, new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", pkg));
            case "battery":
                return openSettings(activity, new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", pkg));
            case "data_saver":
                return openSettings(activity,
                        new Intent("android.settings.IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS", pkg));
            case "unused_app":
                return openSettings(activity, new Intent("android.intent.action.AUTO_REVOKE_PERMISSIONS", pkg));
            case "dnd_access":
                return openSettings(activity, new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS"));
            default:
                throw new IllegalArgumentException("unknown setup item: " + item);
        }
    }
}
