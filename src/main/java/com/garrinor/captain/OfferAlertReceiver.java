/*
 * Handles offer broadcasts. SILENCE and DISMISSED end the offer. Any other action, or none, checks
 * the stored offer: it removes the "push" ring holder when none is stored, and clears the offer
 * once it has expired.
 */
package com.garrinor.captain;

import app.offer.ActiveOffer;
import app.offer.OfferNotifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

public final class OfferAlertReceiver extends BroadcastReceiver {

  @Override
  public final void onReceive(@NonNull Context context, @NonNull Intent intent) {
    OfferNotifier notifier = OfferNotifier.secondary;
    // A null action is mapped to "" because a switch on a null String throws.
    switch (intent.getAction() == null ? "" : intent.getAction()) {
      case "com.garrinor.captain.offer.SILENCE":
        notifier.endOffer(context);
        return;
      case "com.garrinor.captain.offer.DISMISSED":
        notifier.endOffer(context);
        return;
      default:
    }
    Context appContext = context.getApplicationContext();
    ActiveOffer offer = notifier.loadActiveOffer(appContext);
    if (offer == null) {
      OfferNotifier.primary.removeRingHolder(appContext, "push");
      return;
    }
    if (offer.expiryMs() <= System.currentTimeMillis()) {
      notifier.clearOffer(appContext);
    }
  }

}
