/*
 * Builds the localized strings shown for an offer and, in a separate role, counts the results of
 * key event handlers. Instances made with a Context use its localized copy for every text method,
 * and the Arabic check decides which place name comes first. onKeyEventHandled works only on
 * instances made with the KeyEventCallbackState constructor, because it casts the stored object
 * back to that type.
 */
package app.offer;

import android.content.Context;
import android.view.KeyEvent;

import com.garrinor.captain.R;

import input.KeyEventReceiver;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import keyevent.KeyEventCallbackState;

import util.Checks;

import java.text.NumberFormat;
import java.util.Locale;

public final class OfferTextFormatter {
    /** A localized Context, a String or a KeyEventCallbackState, depending on the constructor. */
    public final Object context;
    /** Arabic locale flag; with the KeyEventCallbackState constructor it marks that the callback has run. */
    public boolean isRtl;

    public OfferTextFormatter(Context context) {
        // Strings come from the localized context, while the RTL flag is read from the locale tag
        // of the context passed in.
        Context localized = LocaleHelper.createLocalizedContext(context);
        this.context = localized;
        isRtl = LocaleHelper.getLocaleTag(context).equals("ar");
    }

    public String priceText(ActiveOffer offer) {
        Long pay = offer.pay;
        if (pay == null) return null;
        Context context = (Context) this.context;
        // The amount uses US grouping whatever the locale, so 12500 becomes 12,500. It is then
        // wrapped first in offer_price and then in offer_pay.
        return context.getString(R.string.offer_pay, context.getString(R.string.offer_price,
                NumberFormat.getIntegerInstance(Locale.US).format(pay.longValue())));
    }

    public String bodyText(ActiveOffer offer) {
        String locPlace;
        if (offer.isTest) {
            return ((Context) context).getString(R.string.offer_test_body);
        }
        // Arabic readers get place with placeEn as the fallback, and others get the reverse. The
        // result is null only when both are null.
        if (isRtl) {
            locPlace = offer.place;
            return locPlace == null ? offer.placeEn : locPlace;
        }
        locPlace = offer.placeEn;
        return locPlace == null ? offer.place : locPlace;
    }

    public String titleText(ActiveOffer offer) {
        Context context = (Context) this.context;
        if (offer.isTest) {
            return context.getString(R.string.offer_test_title);
        }
        return context.getString(R.string.offer_new);
    }

    public String kmSubtitle(ActiveOffer offer) {
        Context context = (Context) this.context;
        String kmSubtitle = CollectionsKt.joinToString(
                ArraysKt.filterNotNull(
                        new String[]{offer.kmToStore != null ?
                                context.getString(R.string.offer_km_store, offer.kmToStore) : null,
                                offer.kmToCustomer != null ?
                                        context.getString(R.string.offer_km_customer, offer.kmToCustomer) : null}
                ),
                " \u00b7 ",
                "", "", -1, "...", null
        );
        // Null parts are dropped before joining with a middle dot, so only the distances present
        // are shown. With neither distance the result is null instead of an empty string.
        return kmSubtitle.length() == 0 ? null : kmSubtitle;
    }

    public Pair<String, Boolean> timeLeftText(long expiryMs, long nowMs) {
        // Adding 999 rounds up: 1001 ms left gives 2 seconds, 1000 ms gives 1, and 0 ms or less
        // gives 0, which is reported as expired.
        long remainingSec = (expiryMs - nowMs + 999) / 1000;
        Context context = (Context) this.context;
        if (remainingSec <= 0) {
            return new Pair<>(context.getString(R.string.offer_expired), true);
        }
        String string = context.getString(R.string.offer_seconds_left,
                NumberFormat.getIntegerInstance(Locale.US).format(remainingSec));
        // The flag is true when 10 seconds or fewer remain, and it is always true for the expired
        // text.
        return new Pair<>(string, remainingSec <= 10);
    }

    public String resourceString(int resId) {
        return ((Context) context).getString(resId);
    }

    /** Reports the result of one key event handler; may only be called once per instance. */
    public void onKeyEventHandled(boolean handled) {
        if (!isRtl) {
            isRtl = true;
            KeyEventCallbackState state = (KeyEventCallbackState) this.context;
            // Each call decrements the pending count and ORs in its own result. The event is
            // redispatched to the receiver only when the last handler has reported and none of
            // them handled it.
            int remaining = --state.pendingCount;
            boolean anyHandled = state.handled = handled | state.handled;
            if (remaining == 0 && !anyHandled) {
                ((KeyEventReceiver) state.receiver).redispatch((KeyEvent) state.event);
            }
            return;
        }
        Checks.illegalState("The onKeyEventHandledCallback should be called exactly once.");
    }

    public OfferTextFormatter(String value, boolean flag) {
        this.context = value;
        this.isRtl = flag;
    }

    public OfferTextFormatter(KeyEventCallbackState state) {
        this.context = state;
        isRtl = false;
    }
}
