/*
 * Holds one incoming offer as immutable data, including when it arrived and whether it is
 * silenced. expiryMs derives the deadline from the server expiry and the arrival time.
 * withSilenced makes a copy that differs only in the silenced flag, and toJson writes every field
 * under short keys. equals and hashCode cover all fourteen fields, so a silenced copy, or the same
 * offer with another arrival time, is not equal to the original.
 */
package app.offer;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

/**
 * An incoming offer with the data shown to the user and the time it arrived.
 */
public final class ActiveOffer {
    public final String offerId;
    public final String code;
    public final String place;
    public final String placeEn;
    /**
     * pay and expiresMs are boxed so that a missing value stays null rather than becoming zero.
     */
    public final Long pay;
    public final String kmToStore;
    public final String kmToCustomer;
    public final Long expiresMs;
    public final String kind;
    public final String fallbackTitle;
    public final String fallbackBody;
    public final boolean isTest;
    public final long arrivedMs;
    public final boolean silenced;

    /**
     * Copies every argument as given, without validation; arrivedMs is the local receive time that
     * expiryMs measures from.
     */
    public ActiveOffer(String offerId, String code, String place, String placeEn, Long pay,
                       String kmToStore, String kmToCustomer, Long expiresMs, String kind,
                       String fallbackTitle, String fallbackBody, boolean isTest,
                       long arrivedMs, boolean silenced) {
        this.offerId = offerId;
        this.code = code;
        this.place = place;
        this.placeEn = placeEn;
        this.pay = pay;
        this.kmToStore = kmToStore;
        this.kmToCustomer = kmToCustomer;
        this.expiresMs = expiresMs;
        this.kind = kind;
        this.fallbackTitle = fallbackTitle;
        this.fallbackBody = fallbackBody;
        this.isTest = isTest;
        this.arrivedMs = arrivedMs;
        this.silenced = silenced;
    }

    /** Server expiry when it is later than the arrival time, otherwise arrival time + 45s. */
    public long expiryMs() {
        // Example: arrivedMs 1000 and expiresMs 31000 give 31000, while a null expiresMs, or one
        // at or before 1000, gives 46000.
        long delta = 45000L;
        if (expiresMs != null && expiresMs > arrivedMs) delta = expiresMs - arrivedMs;
        return arrivedMs + delta;
    }

    public static ActiveOffer withSilenced(ActiveOffer offer) {
        // Every other field, arrivedMs included, is carried over unchanged, so the copy has the
        // same expiryMs as the original.
        return new ActiveOffer(offer.offerId, offer.code, offer.place, offer.placeEn, offer.pay,
                offer.kmToStore, offer.kmToCustomer, offer.expiresMs, offer.kind, offer.fallbackTitle,
                offer.fallbackBody, offer.isTest, offer.arrivedMs, true);
    }

    public JSONObject toJson() {
        try {
            // put always writes id, code and the three primitive fields, while putOpt omits a key
            // whose value is null. Readers must therefore treat the optional keys as possibly
            // absent.
            return new JSONObject()
                    .put("id", offerId)
                    .put("code", code)
                    .putOpt("place", place)
                    .putOpt("place_en", placeEn)
                    .putOpt("pay", pay)
                    .putOpt("km_store", kmToStore)
                    .putOpt("km_customer", kmToCustomer)
                    .putOpt("expires", expiresMs)
                    .putOpt("kind", kind)
                    .putOpt("title", fallbackTitle)
                    .putOpt("body", fallbackBody)
                    .put("test", isTest)
                    .put("arrived", arrivedMs)
                    .put("silenced", silenced);
        } catch (Throwable e) {
            // JSONException is checked, and rethrow lets it leave toJson without a throws clause
            // or a wrapper.
            throw rethrow(e);
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ActiveOffer)) {
            return false;
        }
        ActiveOffer other = (ActiveOffer) o;
        // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals, so the boxed
        // pay and expiresMs compare by value.
        if (!Intrinsics.areEqual(offerId, other.offerId)) {
            return false;
        }
        if (!Intrinsics.areEqual(code, other.code)) {
            return false;
        }
        if (!Intrinsics.areEqual(place, other.place)) {
            return false;
        }
        if (!Intrinsics.areEqual(placeEn, other.placeEn)) {
            return false;
        }
        if (!Intrinsics.areEqual(pay, other.pay)) {
            return false;
        }
        if (!Intrinsics.areEqual(kmToStore, other.kmToStore)) {
            return false;
        }
        if (!Intrinsics.areEqual(kmToCustomer, other.kmToCustomer)) {
            return false;
        }
        if (!Intrinsics.areEqual(expiresMs, other.expiresMs)) {
            return false;
        }
        if (!Intrinsics.areEqual(kind, other.kind)) {
            return false;
        }
        if (!Intrinsics.areEqual(fallbackTitle, other.fallbackTitle)) {
            return false;
        }
        if (!Intrinsics.areEqual(fallbackBody, other.fallbackBody)) {
            return false;
        }
        if (isTest != other.isTest) {
            return false;
        }
        if (arrivedMs != other.arrivedMs) {
            return false;
        }
        // Because silenced is compared, withSilenced(offer).equals(offer) is false whenever the
        // offer was not already silenced.
        return silenced == other.silenced;
    }

    @Override
    public final int hashCode() {
        // Each step adds one field's hash to the running total and multiplies by 31, and null
        // fields add 0. offerId and code are dereferenced directly, so they must be non-null here.
        int result = offerId.hashCode() * 31;
        result = (code.hashCode() + result) * 31;
        result = (result + (place == null ? 0 : place.hashCode())) * 31;
        result = (result + (placeEn == null ? 0 : placeEn.hashCode())) * 31;
        result = (result + (pay == null ? 0 : pay.hashCode())) * 31;
        result = (result + (kmToStore == null ? 0 : kmToStore.hashCode())) * 31;
        result = (result + (kmToCustomer == null ? 0 : kmToCustomer.hashCode())) * 31;
        result = (result + (expiresMs == null ? 0 : expiresMs.hashCode())) * 31;
        result = (result + (kind == null ? 0 : kind.hashCode())) * 31;
        result = (result + (fallbackTitle == null ? 0 : fallbackTitle.hashCode())) * 31;
        result = (result + (fallbackBody == null ? 0 : fallbackBody.hashCode())) * 31;
        result = (Boolean.hashCode(isTest) + result) * 31;
        result = (Long.hashCode(arrivedMs) + result) * 31;
        return Boolean.hashCode(silenced) + result;
    }

    @Override
    public final String toString() {
        return "OfferAlert(offerId=" + offerId + ", code=" + code + ", place=" + place + ", placeEn=" + placeEn
                + ", pay=" + pay + ", kmToStore=" + kmToStore + ", kmToCustomer=" + kmToCustomer + ", expiresMs="
                + expiresMs + ", kind=" + kind + ", fallbackTitle=" + fallbackTitle + ", fallbackBody="
                + fallbackBody + ", isTest=" + isTest + ", arrivedMs=" + arrivedMs + ", silenced=" + silenced + ")";
    }

    /** Rethrows any throwable, checked or not, without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged and
        // the declared RuntimeException is never actually returned.
        throw (T) thrown;
    }
}
