package app.offer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import kotlin.collections.SetsKt;

import java.util.Locale;
import java.util.Set;

/**
 * Resolves the driver's language for the notification surfaces this native code owns.
 *
 * Supported languages are a closed set and Arabic is the default: a stored value outside the set,
 * or none at all, falls back to Arabic.
 */
public abstract class LocaleHelper {
    public static final Set<String> SUPPORTED_LOCALES = SetsKt.setOf(new String[]{"ar", "en"});
    private static final String DEFAULT_LOCALE = "ar";

    /**
     * Reads the stored locale tag, validated against the supported locales.
     *
     * @return `"ar"` or `"en"`; never null and never another value.
     */
    public static String getLocaleTag(Context context) {
        String stored = null;
        try {
            // Values from Flutter's shared_preferences live in this file with keys prefixed
            // "flutter.".
            SharedPreferences prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
            stored = prefs.getString("flutter.garrinor.locale", null);
        } catch (Throwable ignored) {
            // Unreadable preferences fall back to the default locale.
        }
        // Only an exact member is returned. For example, a stored "en-US" or "EN" yields "ar".
        return stored != null && SUPPORTED_LOCALES.contains(stored) ? stored : DEFAULT_LOCALE;
    }

    /**
     * Builds a context whose resources resolve to the driver's locale.
     */
    public static Context createLocalizedContext(Context context) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(Locale.forLanguageTag(getLocaleTag(context)));
        // Returns a new context and leaves the given context's configuration unchanged.
        return context.createConfigurationContext(config);
    }
}
