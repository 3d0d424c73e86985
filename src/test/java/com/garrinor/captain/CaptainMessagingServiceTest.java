/*
 * Feeds push messages to CaptainMessagingService as the system does, by starting it with a
 * messaging-event intent whose extras carry the data, then reads what it posted from the
 * notification manager shadow. Offer pushes go to the offer alert. Admin broadcasts become update
 * notifications with an id taken from the hash code of "admin_broadcast:" plus the broadcast id;
 * they get an image only when it comes over https with a 200 reply and at most three million
 * bytes. Other captain message types notify only while MainActivity is not resumed. A URL stream
 * handler set once for the whole JVM serves images from a static map.
 */
package com.garrinor.captain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class CaptainMessagingServiceTest {
    /** What the test's own http(s) handler serves, by URL; anything else answers 404. No network. */
    static final Map<String, byte[]> served = new HashMap<>();

    static {
        try {
            // Returning null for other protocols leaves them to the default handlers; the prefix
            // check covers both http and https.
            URL.setURLStreamHandlerFactory(protocol -> !protocol.startsWith("http") ? null : new URLStreamHandler() {
                @Override protected URLConnection openConnection(URL url) {
                    return new HttpURLConnection(url) {
                        @Override public void connect() { }
                        @Override public void disconnect() { }
                        @Override public boolean usingProxy() { return false; }
                        // A served URL answers 200 and its bytes; anything else answers 404.
                        @Override public int getResponseCode() { return served.containsKey(url.toString()) ? 200 : 404; }
                        @Override public InputStream getInputStream() { return new ByteArrayInputStream(served.get(url.toString())); }
                    };
                }
            });
        } catch (Error alreadySet) {
            // One factory per JVM, and it is this one.
        }
    }

    private final ShadowNotificationManager posted =
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));

    @Before
    public void appNotInFront() {
        MainActivity.resumed = false;
        // Each test starts with nothing served.
        served.clear();
    }

    /** Delivers a push as the system does: an intent started on the service. */
    static void push(String... keysAndValues) {
        Bundle extras = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) extras.putString(keysAndValues[i], keysAndValues[i + 1]);
        Robolectric.buildService(CaptainMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtras(extras)).create().startCommand(0, 1);
        // Runs whatever the service posted to the main looper before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A PNG of the width, zero-padded after its end to the size when that is above 0. */
    static byte[] png(int width, int size) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        // Arrays.copyOf pads with zeros up to the exact size, so png(100, 3_000_000) is exactly 3
        // 000 000 bytes; a size below the encoded length would cut the image short.
        return size > 0 ? Arrays.copyOf(out.toByteArray(), size) : out.toByteArray();
    }

    private Notification posted(String key) {
        // Update notifications use the hash code of their key string as their id.
        return posted.getNotification(key.hashCode());
    }

    private static String text(Notification n, String extra) {
        return n.extras.getCharSequence(extra).toString();
    }

    @Test
    public void captainOfferPushShowsTheOfferAlert() {
        push("type", "captain_offer", "order_id", "42", "pay", "12500");
        assertEquals("Pay: 12,500", text(posted.getNotification(4201), Notification.EXTRA_TEXT));
        // A blank order id is refused, so the count stays at one.
        push("type", "captain_offer", "order_id", " ");
        assertEquals(1, posted.size());
    }

    @Test
    public void adminBroadcastPostsAnUpdateWithItsHttpsImage() throws Exception {
        served.put("https://images.invalid/wide.png", png(2400, 0));
        push("type", "admin_broadcast", "broadcast_id", "7", "title", "Hello", "body", "News",
                "image_url", "https://images.invalid/wide.png");
        Notification update = posted("admin_broadcast:7");
        assertEquals("captain_updates", update.getChannelId());
        assertEquals("Hello", text(update, Notification.EXTRA_TITLE));
        assertEquals("News", text(update, Notification.EXTRA_TEXT));
        assertNotNull(update.extras.getParcelable(Notification.EXTRA_PICTURE));
        // The fetched picture is also set as the large icon.
        assertNotNull(update.getLargeIcon());
    }

    @Test
    public void imageOnlyFromAnHttps200OfAtMostThreeMillionBytesAndNoUpdateWithoutIdOrTitle() throws Exception {
        served.put("https://images.invalid/cap", png(100, 3_000_000));
        served.put("https://images.invalid/over", png(100, 3_000_001));
        // Plain http is refused even though the handler serves it.
        served.put("http://images.invalid/plain", png(100, 0));
        String[] urls = {"https://images.invalid/cap", "https://images.invalid/over", "http://images.invalid/plain",
                "https://images.invalid/missing"};
        for (int i = 0; i < 4; i++) push("type", "admin_broadcast", "broadcast_id", "" + i, "title", "T", "image_url", urls[i]);
        assertNotNull(posted("admin_broadcast:0").extras.getParcelable(Notification.EXTRA_PICTURE));
        for (int i = 1; i < 4; i++) {
            assertNull(posted("admin_broadcast:" + i).extras.getParcelable(Notification.EXTRA_PICTURE));
            // Each of the refused images still leaves a posted update, and without a body its text
            // is empty.
            assertEquals("", text(posted("admin_broadcast:" + i), Notification.EXTRA_TEXT));
        }
        push("type", "admin_broadcast", "title", "Hello");
        push("type", "admin_broadcast", "broadcast_id", " ", "title", "Hello");
        push("type", "admin_broadcast", "broadcast_id", "7");
        push("type", "admin_broadcast", "broadcast_id", "7", "title", " ");
        // A missing or blank id or title posts nothing, so only the four from the loop remain.
        assertEquals(4, posted.size());
    }

    @Test
    public void captainMessagesNotifyOnlyWhileMainActivityIsNotResumed() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // With MainActivity resumed, no captain message type posts anything.
        for (Object type : CaptainMessagingService.captainMessageTypes) push("type", (String) type, "title", "T");
        assertEquals(0, posted.size());
        main.pause();
        for (Object type : CaptainMessagingService.captainMessageTypes) push("type", (String) type, "title", "T", "order_id", "9");
        assertEquals(10, posted.size());
        // One notification per type and order, or per title without one; unknown types get none.
        push("type", "captain_payout", "title", "Paid", "order_id", "9", "body", "5000");
        // A blank order id falls back to a per-title key, adding the eleventh.
        push("type", "captain_payout", "title", "Paid", "order_id", " ");
        push("type", "unknown", "title", "T");
        assertEquals("5000", text(posted("captain_payout:9"), Notification.EXTRA_TEXT));
        assertEquals(11, posted.size());
    }
}
