package app.offer;

import android.app.Activity;

/** Lock screen wrappers for API 27 and later; callers do their own API level check. */
public abstract class LockScreenCompat {
    public static void setShowWhenLocked(Activity activity) {
        activity.setShowWhenLocked(true);
    }

    public static void setTurnScreenOn(Activity activity) {
        activity.setTurnScreenOn(true);
    }
}
