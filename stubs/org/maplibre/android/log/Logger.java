// Stand-in for MapLibre's Logger: writes to android.util.Log.
package org.maplibre.android.log;

import android.util.Log;

public final class Logger {
    private Logger() { }

    public static void e(String tag, String msg, Throwable tr) {
        // This always logs, unlike MapLibre's Logger, which drops messages below its set
        // verbosity.
        Log.e(tag, msg, tr);
    }
}
