package platform;

/** Notification channel API wrapper checks. */
public abstract class NotificationChannelApi {
    // Empty on purpose, like FontPlatformApi's require methods: callers check the API level.
    public static void ensureSupported() {}
}
