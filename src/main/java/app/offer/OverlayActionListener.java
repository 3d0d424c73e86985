/*
 * Click handler for the offer overlay's buttons. Action 0 brings MainActivity to the front first,
 * and then every action ends the active offer and removes the overlay.
 */
package app.offer;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garrinor.captain.MainActivity;

public final class OverlayActionListener implements View.OnClickListener {

  /**
   * A value of 0 opens the app before closing. Any other value only ends the offer and closes the
   * overlay.
   */
  public final int action;
  /**
   * OverlayTask passes the application context here.
   */
  public final Context context;

  public OverlayActionListener(Context context, int action) {
    this.action = action;
    this.context = context;
  }

  @Override
  public final void onClick(View view) {
    int action = this.action;
    Context context = this.context;
    switch (action) {
      case 0:
        // NEW_TASK is required because the context is not an activity.
        context.startActivity(new Intent(context, MainActivity.class)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        OfferNotifier.secondary.endOffer(context);
        OverlayViews.dismiss();
        return;
      default:
        OfferNotifier.secondary.endOffer(context);
        OverlayViews.dismiss();
        return;
    }
  }
}
