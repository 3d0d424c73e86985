package runnables;

import android.content.Context;
import android.os.PowerManager;

import app.offer.ActiveOffer;
import app.offer.OfferNotifier;

import com.garrinor.captain.MainActivity;
import com.google.firebase.messaging.FirebaseMessaging;

import tasks.TaskSource;

/**
 * Kind 11 gets the push token and sets it, or the failure, on the task source; any other kind
 * shows the test offer alert, then releases the wake lock.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object owner;
    public final Object target;
    public final Object extra;

    public DispatchRunnable(MainActivity activity, PowerManager.WakeLock lock, Context context) {
        this(0, activity, lock, context);
    }

    public DispatchRunnable(int kind, FirebaseMessaging messaging, TaskSource source) {
        this(kind, messaging, source, null);
    }

    private DispatchRunnable(int kind, Object owner, Object target, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void run() {
        if (kind == 11) {
            TaskSource source = (TaskSource) target;
            try {
                source.setResult(((FirebaseMessaging) owner).blockingGetToken());
            } catch (Exception e) {
                source.setException(e);
            }
            return;
        }
        PowerManager.WakeLock lock = (PowerManager.WakeLock) target;
        try {
            long now = System.currentTimeMillis();
            OfferNotifier.secondary.showOfferAlert((Context) extra, new ActiveOffer("test-" + now, "",
                    null, null, null, null, null, null, null, null, null, true, now, false));
        } finally {
            if (lock != null && lock.isHeld()) {
                lock.release();
            }
        }
    }
}
