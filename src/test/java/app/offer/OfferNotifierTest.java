/*
 * Exercises the offer alert path against the secondary notifier: a parsed push offer is posted as
 * a high-importance, insistent notification with a full-screen intent and a silence action.
 * Alongside it the notifier schedules an allow-while-idle check alarm, records a ring holder and
 * stores the active offer. Every test reads what the notifier left in the shared notification
 * manager, its shadow, the alarm manager and the "captain_push" preferences. Later tests cover
 * dropping repeats, staying quiet while the app is in front, remaking the offers channel once
 * policy access arrives, and how ring holders raise and put back alarm volume and the interruption
 * filter.
 */
package app.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.media.AudioManager;
import android.os.Build;

import com.garrinor.captain.IncomingOfferActivity;
import com.garrinor.captain.MainActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OfferNotifierTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);
    /**
     * Shadow of the same manager; it keeps every posted notification, so tests can fetch one by id
     * and count them.
     */
    private final ShadowNotificationManager posted = shadowOf(nm);
    /**
     * Most tests go through the secondary instance; the volume and filter tests call primary
     * directly.
     */
    private final OfferNotifier notifier = OfferNotifier.secondary;

    @Before
    public void appNotInFront() {
        // The notifier stays quiet while this static flag is set, so each test starts with it
        // cleared and no earlier value leaks in.
        MainActivity.resumed = false;
    }

    /** An offer as a push brings it, arriving now. */
    public static ActiveOffer offer(String id, long expiresInMs, String... more) {
        // The same now is used both for the absolute expiry and as the parser's arrival time. For
        // example, expiresInMs 30_000 at now 1_000 writes "31000".
        long now = System.currentTimeMillis();
        // Map.of is immutable, so it is copied into a HashMap before the extra pairs are put on
        // top.
        Map<String, String> data = new HashMap<>(Map.of("order_id", id, "expires", "" + (now + expiresInMs)));
        // Extras are read as key, value pairs and may override the base keys, so their count must
        // be even.
        for (int i = 0; i < more.length; i += 2) data.put(more[i], more[i + 1]);
        return OfferParser.fromData(data, now);
    }

    public static Set<String> ringHolders(Application app) {
        // Set.of() is returned when the key was never written.
        return app.getSharedPreferences("captain_push", 0).getStringSet("ring_holders", Set.of());
    }

    @Test
    public void showOfferAlertPostsTheAlarmNotificationAndItsSafetyCheck() {
        ActiveOffer offer = offer("42", 30_000, "pay", "12500", "place_en", "Mall", "km_store", "1.2");
        notifier.showOfferAlert(app, offer);
        Notification n = posted.getNotification(4201);
        // Only the prefix is checked because the channel id changes when the channel is remade.
        assertTrue(n.getChannelId().startsWith("captain_offers_"));
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel(n.getChannelId()).getImportance());
        assertEquals("New offer", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // 12500 comes out with a grouping comma.
        assertEquals("Pay: 12,500", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The expanded text joins the place, pay and distance lines with newlines.
        assertEquals("Mall\nPay: 12,500\n1.2 km to store", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("Open", n.actions[0].title.toString());
        assertEquals("com.garrinor.captain.offer.SILENCE", shadowOf(n.actions[1].actionIntent).getSavedIntent().getAction());
        assertEquals(IncomingOfferActivity.class.getName(),
                shadowOf(n.fullScreenIntent).getSavedIntent().getComponent().getClassName());
        assertTrue((n.flags & Notification.FLAG_INSISTENT) != 0);
        // The timeout is the time left until expiry, so for a 30 s offer it is just under 30 000
        // ms once the few milliseconds spent getting here are gone.
        assertTrue(n.getTimeoutAfter() > 29_000 && n.getTimeoutAfter() <= 30_000);
        ShadowAlarmManager.ScheduledAlarm check = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The check alarm fires 3 s after the offer expires.
        assertEquals(offer.expiryMs() + 3000, check.getTriggerAtMs());
        assertTrue(check.isAllowWhileIdle());
        assertEquals(Set.of("push"), ringHolders(app));
        // The stored offer equals the one that was shown.
        assertEquals(offer, notifier.loadActiveOffer(app));
    }

    @Test
    public void repeatsOfALiveOfferAreDroppedAndNothingRingsWhileTheAppIsInFront() {
        notifier.showOfferAlert(app, offer("42", 30_000));
        // Emptying the posted list leaves the stored live offer, so the same id is then treated as
        // a repeat and nothing new is posted.
        nm.cancelAll();
        notifier.showOfferAlert(app, offer("42", 30_000));
        assertEquals(0, posted.size());
        // Ending the offer forgets it, so the same id counts as new again.
        notifier.endOffer(app);
        notifier.showOfferAlert(app, offer("42", 30_000));
        assertEquals(1, posted.size());
        nm.cancelAll();
        MainActivity.resumed = true;
        // With the app in front, the new offer is stored marked silenced instead of being posted.
        notifier.showOfferAlert(app, offer("43", 30_000));
        assertEquals(0, posted.size());
        assertTrue(notifier.loadActiveOffer(app).silenced);
        // A test offer rings even as a repeat and in front; an expired one times out after 1 s.
        ActiveOffer test = OfferParser.fromData(Map.of("order_id", "t", "test", "true"), System.currentTimeMillis() - 60_000);
        notifier.showOfferAlert(app, test);
        nm.cancelAll();
        notifier.showOfferAlert(app, test);
        assertEquals("Test alert", posted.getNotification(4201).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(1000, posted.getNotification(4201).getTimeoutAfter());
    }

    @Test
    public void offersChannelIsRemadeOnceWhenPolicyAccessArrives() throws Exception {
        // Without policy access the first channel cannot bypass Do Not Disturb.
        String first = notifier.ensureOffersChannel(app);
        assertFalse(nm.getNotificationChannel(first).canBypassDnd());
        // With access unchanged, the same channel id comes back and the channel is not remade.
        assertEquals(first, notifier.ensureOffersChannel(app));
        posted.setNotificationPolicyAccessGranted(true);
        // The 2 ms pause puts the clock past the first creation before the channel is remade.
        Thread.sleep(2);
        String second = notifier.ensureOffersChannel(app);
        assertNotEquals(first, second);
        assertTrue(nm.getNotificationChannel(second).canBypassDnd());
        // The old channel is deleted, so only one offers channel remains.
        assertTrue(posted.isChannelDeleted(first));
        // Once remade, the channel stays as it is on further calls.
        assertEquals(second, notifier.ensureOffersChannel(app));
    }

    @Test
    public void alarmVolumeIsRaisedByTheFirstHolderAndPutBackAfterTheLastUnlessChanged() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        // Starting below the maximum makes the raise visible.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
        OfferNotifier.primary.addRingHolder(app, "push");
        OfferNotifier.primary.addRingHolder(app, "app");
        OfferNotifier.primary.removeRingHolder(app, "push");
        // Removing one of two holders keeps the volume at the maximum, because "app" still holds
        // the ring.
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        OfferNotifier.primary.removeRingHolder(app, "app");
        // The last removal puts back the 3 saved when the first holder was added.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        OfferNotifier.primary.addRingHolder(app, "push");
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        OfferNotifier.primary.removeRingHolder(app, "push");
        // The user changed the volume to 5 while the alarm rang, so the last removal leaves it
        // alone.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void totalSilenceIsLiftedToAlarmsAndPutBackBelowApi35() {
        posted.setNotificationPolicyAccessGranted(true);
        nm.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
        // Reports API level 34 so the below-35 path runs; the finally block sets the level back to
        // 35.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 34);
        try {
            OfferNotifier.primary.addRingHolder(app, "push");
            // Total silence is lifted only as far as alarms, which is enough for the ring to
            // sound.
            assertEquals(NotificationManager.INTERRUPTION_FILTER_ALARMS, nm.getCurrentInterruptionFilter());
            OfferNotifier.primary.removeRingHolder(app, "push");
            assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, nm.getCurrentInterruptionFilter());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }
}
