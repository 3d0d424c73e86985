// Stand-in for Firebase's app registry: the apps registered by name, the default one first.
package push;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public final class NotificationChannels {
    public static final String DEFAULT_NAME = "[DEFAULT]";
    public static final Object lock = new Object();
    public static final Map<String, NotificationChannels> registry = new LinkedHashMap<>();

    public final String name;
    public final Context context;

    public NotificationChannels(String name, Context context) {
        this.name = name;
        this.context = context.getApplicationContext();
    }

    public static NotificationChannels getDefault() {
        synchronized (lock) {
            NotificationChannels app = registry.get(DEFAULT_NAME);
            if (app == null) {
                throw new IllegalStateException("No default app is registered");
            }
            return app;
        }
    }
}
