package app.offer;

import java.util.Map;

import org.json.JSONObject;

/** Builds an offer from push or call data, and reads back what ActiveOffer.toJson wrote. */
public final class OfferParser {
    private OfferParser() { }

    /**
     * The offer in the data, arriving now, or null when it has no order id. The other fields use
     * the names ActiveOffer.toJson writes; numbers that do not parse are left out.
     */
    public static ActiveOffer fromData(Map<String, String> data, long now) {
        String offerId = data.get("order_id");
        if (offerId == null || offerId.trim().isEmpty()) {
            return null;
        }
        String code = data.get("code");
        return new ActiveOffer(offerId, code == null ? "" : code, data.get("place"), data.get("place_en"),
                parseLong(data.get("pay")), data.get("km_store"), data.get("km_customer"),
                parseLong(data.get("expires")), data.get("kind"), data.get("title"), data.get("body"),
                "true".equals(data.get("test")), now, false);
    }

    /** The offer that ActiveOffer.toJson wrote. */
    public static ActiveOffer fromJson(JSONObject json) throws Exception {
        return new ActiveOffer(json.getString("id"), json.getString("code"), optString(json, "place"),
                optString(json, "place_en"), optLong(json, "pay"), optString(json, "km_store"),
                optString(json, "km_customer"), optLong(json, "expires"), optString(json, "kind"),
                optString(json, "title"), optString(json, "body"), json.getBoolean("test"),
                json.getLong("arrived"), json.getBoolean("silenced"));
    }

    private static Long parseLong(String value) {
        try {
            return value == null ? null : Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String optString(JSONObject json, String key) throws Exception {
        return json.isNull(key) ? null : json.getString(key);
    }

    private static Long optLong(JSONObject json, String key) throws Exception {
        return json.isNull(key) ? null : json.getLong(key);
    }
}
