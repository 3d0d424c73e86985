// Stand-in for appcompat's API 33 LocaleManager wrappers.
package i;

import android.app.LocaleManager;
import android.os.LocaleList;

public final class m_2 {
    private m_2() { }

    public static LocaleList a(Object localeManager) {
        return ((LocaleManager) localeManager).getApplicationLocales();
    }

    public static void b(Object localeManager, LocaleList locales) {
        ((LocaleManager) localeManager).setApplicationLocales(locales);
    }
}
