// Stand-in for Flutter's LocalizationPlugin: its context, and the parsing of a Dart locale string.
package localization;

import android.content.Context;

import java.util.Locale;

public final class Localization {
    public final Context context;

    public Localization(Context context) {
        this.context = context;
    }

    /** "en", "en-US", "en_US" or "sr-Latn-RS" (language, script, country) as a Locale. */
    public static Locale localeFromString(String locale) {
        String[] parts = locale.replace('_', '-').split("-");
        Locale.Builder builder = new Locale.Builder().setLanguage(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            if (parts[i].length() == 4) builder.setScript(parts[i]);
            else builder.setRegion(parts[i]);
        }
        return builder.build();
    }
}
