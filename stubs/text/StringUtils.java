// Stand-in for the bundled Kotlin string helper, handing on to kotlin-stdlib.
package text;

import kotlin.text.StringsKt;

public final class StringUtils {
    private StringUtils() { }

    public static boolean isBlank(String value) {
        return StringsKt.isBlank(value);
    }
}
