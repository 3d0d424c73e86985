// Stand-in for appcompat's app-locales storage: the language tags kept in the app's record file,
// or "" when none are kept.
package y;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class c_2 {
    public static final String FILE = "app_locales";

    private c_2() { }

    public static String f(Context context) {
        File file = new File(context.getFilesDir(), FILE);
        try {
            // Reads the file as plain text, unlike appcompat, which parses its record file as XML.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : "";
        } catch (IOException e) {
            return "";
        }
    }
}
