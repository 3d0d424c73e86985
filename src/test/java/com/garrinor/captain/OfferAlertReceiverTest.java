/*
 * Exercises the broadcast side of offer alerts under Robolectric. Each test posts an offer through
 * OfferNotifier.secondary.showOfferAlert and fires one of the PendingIntents attached to the
 * notification or to the alarm it schedules. It then idles the main looper so the receiver runs,
 * and checks the posted notifications, the stored offer and the ring holders. Each test starts
 * with MainActivity.resumed cleared, because that static flag decides whether a real offer is
 * posted or only stored silenced.
 */
package com.garrinor.captain;

import static app.offer.OfferNotifierTest.ringHolders;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Looper;

import app.offer.OfferNotifier;
import app.offer.OfferParser;

import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class OfferAlertReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager posted = shadowOf(app.getSystemService(NotificationManager.class));
    private final OfferNotifier notifier = OfferNotifier.secondary;

    @Before
    public void appNotInFront() {
        MainActivity.resumed = false;
    }

    private Notification alert(String id, long arrivedAgoMs) {
        // The offer is built from data holding only an order id, with its arrival time set
        // arrivedAgoMs in the past. The notification the notifier posts is then read back under id
        // 4201.
        notifier.showOfferAlert(app, OfferParser.fromData(Map.of("order_id", id), System.currentTimeMillis() - arrivedAgoMs));
        return posted.getNotification(4201);
    }

    /** Fires a PendingIntent as the system does and lets the receiver run. */
    private static void fire(PendingIntent intent) throws Exception {
        // send() only queues the broadcast; the idle below is what makes the receiver run.
        intent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PendingIntent safetyCheck() {
        // This takes the PendingIntent of the earliest alarm showOfferAlert scheduled.
        return shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation;
    }

    @Test
    public void silenceAndDismissedEndTheOffer() throws Exception {
        // Firing the notification's second action removes the notification, keeps the offer stored
        // but silenced, and empties the ring holders.
        fire(alert("1", 0).actions[1].actionIntent);
        assertEquals(0, posted.size());
        assertTrue(notifier.loadActiveOffer(app).silenced);
        assertEquals(Set.of(), ringHolders(app));
        // Dismissing the notification has the same effect: offer "2" stays stored and silenced,
        // and nobody holds the ring.
        fire(alert("2", 0).deleteIntent);
        assertEquals("2", notifier.loadActiveOffer(app).offerId);
        assertTrue(notifier.loadActiveOffer(app).silenced);
        assertEquals(Set.of(), ringHolders(app));
    }

    @Test
    public void reconcileClearsOnlyAnExpiredOfferAndReleasesThePushHolderWhenNoneIsStored() throws Exception {
        alert("1", 0);
        // Just after arrival the offer is still live, so the check leaves its notification posted.
        fire(safetyCheck());
        assertEquals(1, posted.size());
        // An offer that arrived 50 s ago counts as expired, so the cutoff lies between 0 and 50
        // seconds after arrival.
        alert("2", 50_000);
        PendingIntent reconcile = safetyCheck();
        fire(reconcile);
        assertEquals(0, posted.size());
        assertNull(notifier.loadActiveOffer(app));
        assertEquals(Set.of(), ringHolders(app));
        // With no offer stored, firing the check again also removes a "push" holder added through
        // the primary notifier.
        OfferNotifier.primary.addRingHolder(app, "push");
        fire(reconcile);
        assertEquals(Set.of(), ringHolders(app));
    }
}
