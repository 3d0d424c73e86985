/*
 * Handles an incoming push message in c. It first fills the message's data map from its bundle if
 * that map is absent, then copies the map and dispatches on its "type" entry. "captain_offer" is
 * parsed into an ActiveOffer and shown as an alert; "admin_broadcast" needs a non-blank
 * broadcast_id and title and may fetch an https image, capped in size and downsampled, before
 * showing a notification; types in captainMessageTypes show a text notification only while
 * MainActivity.resumed is false. All three paths go through OfferNotifier.secondary, and any other
 * type, including a missing one, shows nothing.
 */
package com.garrinor.captain;

import app.offer.ActiveOffer;
import app.offer.OfferNotifier;
import app.offer.OfferParser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BaseBundle;

import kotlin.collections.SetsKt;
import com.google.firebase.messaging.FirebaseMessagingService;

import kotlin.collections.CollectionsKt;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Set;

import messaging.RemoteMessage;

import androidx.collection.ArrayMap;

import kotlin.io.CloseableKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class CaptainMessagingService extends FirebaseMessagingService {

    /**
     * Types that get a plain text notification in the last branch. A type that is neither here nor
     * one of the two special types shows nothing.
     */
    public static final Set captainMessageTypes = SetsKt.setOf(new String[]{
            "captain_message",
            "store_captain_message",
            "captain_auto_offline",
            "captain_task_released",
            "captain_payout",
            "captain_reviewed",
            "captain_video",
            "captain_goal_reached",
            "captain_courier_verified",
            "support_reply"
    });

    @Override
    public final void c(RemoteMessage remoteMessage) {
        OfferNotifier notifier = OfferNotifier.secondary;
        // The converted map is stored back on the message, so this conversion runs only while data
        // is still null.
        if (remoteMessage.data == null) {
            // Build the data map from the bundle's string entries, minus the reserved keys.
            BaseBundle bundle = remoteMessage.bundle;
            ArrayMap<String, String> out = new ArrayMap<>(0);
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Entries whose value is not a String are skipped.
                if ((value instanceof String)) {
                    String stringValue = (String) value;
                    // Keys such as "google.sent_time" or "gcm.n.title" never reach the map, and
                    // neither do "from", "message_type" or "collapse_key".
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                            && !key.equals("message_type") && !key.equals("collapse_key")) {
                        out.put(key, stringValue);
                    }
                }
            }
            remoteMessage.data = out;
        }
        HashMap pairs = new HashMap<>(remoteMessage.data);
        // A missing type is null. areEqual accepts null, and the set check at the end returns
        // false for it, so nothing is shown.
        String type = (String) pairs.get("type");
        if (Intrinsics.areEqual(type, "captain_offer")) {
            // A null result from fromData means no alert at all.
            ActiveOffer alert = OfferParser.fromData(pairs, System.currentTimeMillis());
            if (alert != null) {
                Context context = getApplicationContext();
                notifier.showOfferAlert(context, alert);
            }
        } else if (Intrinsics.areEqual(type, "admin_broadcast")) {
            String broadcastIdValue = (String) pairs.get("broadcast_id");
            if (broadcastIdValue != null) {
                // Blank means empty or whitespace-only, so "  " counts as missing and drops the
                // whole broadcast.
                String broadcastId = StringsKt.isBlank(broadcastIdValue) ? null : broadcastIdValue;
                if (broadcastId != null) {
                    String titleValue = (String) pairs.get("title");
                    if (titleValue != null) {
                        String title = StringsKt.isBlank(titleValue) ? null : titleValue;
                        if (title != null) {
                            Context context = getApplicationContext();
                            // The code is the hash of "admin_broadcast:" plus the id, for example
                            // "admin_broadcast:42", so repeats of one broadcast share a code.
                            // Distinct ids can still collide, since String.hashCode is 32 bits.
                            int requestCode = (type + ":" + broadcastId).hashCode();
                            String body = (String) pairs.get("body");
                            // A missing body becomes "", while a blank body is passed on as is.
                            if (body == null) {
                                body = "";
                            }
                            String imageUrl = (String) pairs.get("image_url");
                            Bitmap bitmap = null;
                            if (imageUrl != null && StringsKt.startsWith(imageUrl, "https://", false)) {
                                try {
                                    URLConnection urlConnection = new URL(imageUrl).openConnection();
                                    // The cast happens inside the try, so a connection that is not
                                    // HTTP ends in the outer catch with no image.
                                    HttpURLConnection conn = (HttpURLConnection) urlConnection;
                                    // Connecting and each read wait at most 5000 ms.
                                    conn.setConnectTimeout(5000);
                                    conn.setReadTimeout(5000);
                                    // Redirects are not followed, and a 3xx reply fails the 200
                                    // check, so there is no image.
                                    conn.setInstanceFollowRedirects(false);
                                    try {
                                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                            InputStream input = conn.getInputStream();
                                            byte[] bytes;
                                            try {
                                                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                                                // The cap is 3,000,000 bytes, read in chunks of
                                                // 16,384 bytes.
                                                int maxBytes = 3000000;
                                                byte[] chunk = new byte[16384];
                                                int total = 0;

                                                while (true) {
                                                    int read = input.read(chunk);
                                                    if (read < 0) {
                                                        bytes = buffer.toByteArray();
                                                        break;
                                                    }
                                                    // The total is checked before the chunk is written,
                                                    // so a read that crosses the cap discards
                                                    // everything: 2,990,000 plus 16,384 gives 3,006,384,
                                                    // which is over the cap, while exactly 3,000,000 is
                                                    // kept.
                                                    total += read;
                                                    // Images over the size cap are dropped.
                                                    if (total > maxBytes) {
                                                        bytes = null;
                                                        break;
                                                    }
                                                    buffer.write(chunk, 0, read);
                                                }
                                            } catch (Throwable t) {
                                                // closeFinally closes the stream and attaches any
                                                // close failure to t before t is rethrown.
                                                CloseableKt.closeFinally(input, t);
                                                throw t;
                                            }
                                            // This is reached both at end of stream and when the
                                            // cap is hit, so the stream is closed in both cases.
                                            input.close();
                                            if (bytes != null) {
                                                BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
                                                // This pass only reads the size. For bytes
                                                // BitmapFactory cannot decode, the width stays at or
                                                // below zero and no image is used.
                                                boundsOptions.inJustDecodeBounds = true;
                                                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, boundsOptions);
                                                int width = boundsOptions.outWidth;
                                                int height = boundsOptions.outHeight;
                                                if (width > 0 && height > 0) {
                                                    // Double the sample size while the scaled width stays at 1080 px or more.
                                                    int sampleSize = 1;
                                                    while (true) {
                                                        // Only the width counts. A width of 4000 gives 2000
                                                        // at sample 2 and then 1000 at 4, which is under
                                                        // 1080, so the sample is 2. A width of 2160 stops at
                                                        // 2 with 1080, and 1000 keeps sample 1.
                                                        int next = sampleSize * 2;
                                                        if (width / next < 1080) {
                                                            break;
                                                        }
                                                        sampleSize = next;
                                                    }
                                                    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                                                    decodeOptions.inSampleSize = sampleSize;
                                                    // decodeByteArray returns null for data it cannot
                                                    // decode, which again means no image.
                                                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decodeOptions);
                                                }
                                            }
                                        }
                                    } catch (Throwable e) {
                                        // The connection is released before the failure moves on.
                                        // An Exception is then caught by the outer catch, while an
                                        // Error leaves c.
                                        conn.disconnect();
                                        throw e;
                                    }
                                    conn.disconnect();
                                } catch (Exception ignored) {
                                    // Any failure leaves the notification without an image.
                                    bitmap = null;
                                }
                            }
                            notifier.showUpdateNotification(context, requestCode, title, body, bitmap);
                        }
                    }
                }
            }
        } else {
            // These types are notified only when MainActivity.resumed is false, and while it is
            // true they are dropped.
            if (CollectionsKt.contains(CaptainMessagingService.captainMessageTypes, type)
                    && !MainActivity.resumed) {
                String messageTitleValue = (String) pairs.get("title");
                if (messageTitleValue != null) {
                    String messageTitle = StringsKt.isBlank(messageTitleValue) ? null : messageTitleValue;
                    if (messageTitle != null) {
                        String orderIdValue = (String) pairs.get("order_id");
                        String orderId = orderIdValue == null || StringsKt.isBlank(orderIdValue) ? null : orderIdValue;
                        // Fall back to the title when the payload has no usable order id.
                        String dedupKey = orderId != null ? orderId : messageTitle;
                        Context context = getApplicationContext();
                        // The id is the hash of the type, ":" and the order id or title, for
                        // example "captain_payout:A7", so messages with the same type and key
                        // share one id. A missing or blank order_id counts as absent.
                        int notificationId = (type + ":" + dedupKey).hashCode();
                        String messageBody = (String) pairs.get("body");
                        // A missing body becomes "", and no image is attached.
                        notifier.showUpdateNotification(context, notificationId, messageTitle, messageBody != null ? messageBody : "", null);
                    }
                }
            }
        }
    }
}
