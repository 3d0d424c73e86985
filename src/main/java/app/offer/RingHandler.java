package app.offer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Main-thread entry points that keep the overlay in step with the stored offer. */
public abstract class RingHandler {
    public static final Handler handler = new Handler(Looper.getMainLooper());

    /** Shows, updates or removes the overlay for the stored offer. */
    public static void sync(Context context) {
        new OverlayTask(context, 0).run();
    }

    /** Runs once the offer is cleared: nothing is left to show, so the overlay goes. */
    public static void releaseIfIdle() {
        OverlayViews.dismiss();
    }
}
