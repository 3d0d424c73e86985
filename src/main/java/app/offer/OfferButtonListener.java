package app.offer;

import android.content.Intent;
import android.view.View;

import com.garrinor.captain.IncomingOfferActivity;
import com.garrinor.captain.MainActivity;

/**
 * Click handler for the offer screen's buttons. Action 0 opens the app and closes the screen; any
 * other value only silences, and the screen rebinds to show it. Both end the offer.
 */
public final class OfferButtonListener implements View.OnClickListener {

    public final int action;
    public final IncomingOfferActivity activity;

    public OfferButtonListener(int action, IncomingOfferActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (action == 0) {
            activity.startActivity(new Intent(activity, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            OfferNotifier.secondary.endOffer(activity);
            activity.finish();
            return;
        }
        OfferNotifier.secondary.endOffer(activity);
    }
}
