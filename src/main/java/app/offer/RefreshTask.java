package app.offer;

import com.garrinor.captain.IncomingOfferActivity;

/** Updates the offer screen's countdown, then again each second while the screen is shown. */
public final class RefreshTask implements Runnable {

    public final int kind;
    public final IncomingOfferActivity activity;

    public RefreshTask(int kind, IncomingOfferActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.updateCountdown();
        if (!activity.isFinishing()) {
            activity.handler.postDelayed(this, 1000L);
        }
    }
}
