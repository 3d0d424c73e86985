/*
 * Tests the full-screen incoming-offer screen. Each test first stores an offer through the
 * secondary notifier, then sets up IncomingOfferActivity, which reads the stored offer and fills
 * its title, pay, place, distance and countdown views. The screen also reacts to static refresh
 * and dismiss calls. It finishes and clears the stored offer at expiry; Open starts MainActivity
 * and silences, while Silence silences in place. System bar insets are added to each block's base
 * padding.
 */
package com.garrinor.captain;

import static app.offer.OfferNotifierTest.offer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Insets;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.WindowInsets;

import app.offer.ActiveOffer;
import app.offer.OfferNotifier;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IncomingOfferActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final OfferNotifier notifier = OfferNotifier.secondary;

    /** Starts the screen with the offer stored, as the full-screen intent does. */
    private IncomingOfferActivity show(ActiveOffer offer) {
        // The screen reads the stored offer during setup, so it must be saved first; show(null)
        // yields a screen with no offer.
        notifier.saveActiveOffer(app, offer);
        return Robolectric.buildActivity(IncomingOfferActivity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheStoredOfferAndRebindsOnRefreshInTheUrgentColourNearTheEnd() {
        IncomingOfferActivity screen = show(offer("42", 60_000, "pay", "12500", "place", "السوق", "place_en", "Mall",
                "km_store", "1.2", "km_customer", "3.4"));
        assertEquals("New offer", screen.titleView.getText().toString());
        assertEquals("Pay: 12,500", screen.payView.getText().toString());
        // No language is stored in this test, so the Arabic place is chosen while the titles stay
        // in English.
        assertEquals("السوق", screen.placeView.getText().toString());
        assertEquals("1.2 km to store · 3.4 km to customer", screen.distancesView.getText().toString());
        // Up to 60 s may remain, read by pattern because time passes during setup.
        assertTrue(screen.countdownView.getText().toString().matches("[1-6]?[0-9] s left"));
        assertEquals(app.getColor(R.color.garrinor_text), screen.countdownView.getCurrentTextColor());
        // An 8 s offer is within the last ten seconds, so after the refresh the countdown takes
        // the error colour; having no place hides the place view.
        notifier.saveActiveOffer(app, offer("43", 8_000, "pay", "9000"));
        IncomingOfferActivity.refreshOffer();
        assertEquals("Pay: 9,000", screen.payView.getText().toString());
        assertEquals(ViewGroup.GONE, screen.placeView.getVisibility());
        assertEquals(app.getColor(R.color.garrinor_error), screen.countdownView.getCurrentTextColor());
        IncomingOfferActivity.dismissFromDart();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void finishesAndClearsTheOfferAtExpiryOrWithoutOne() throws Exception {
        assertTrue(show(null).isFinishing());
        ActiveOffer soon = offer("42", 1_500);
        IncomingOfferActivity screen = show(soon);
        assertFalse(screen.isFinishing());
        // Waits in real time until the 1.5 s offer has expired, then advances the looper a second
        // so the screen's next tick sees it.
        Thread.sleep(Math.max(0, soon.expiryMs() - System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
        assertEquals("Expired", screen.countdownView.getText().toString());
        // Expiry also clears the stored offer.
        assertNull(notifier.loadActiveOffer(app));
    }

    @Test
    public void openStartsTheAppAndSilenceEndsTheOfferAndDisablesItself() {
        IncomingOfferActivity screen = show(offer("42", 60_000));
        // The footer's first child acts as the Open button.
        screen.footer.getChildAt(0).performClick();
        idle();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertTrue(notifier.loadActiveOffer(app).silenced);
        screen = show(offer("43", 60_000));
        screen.silenceButton.performClick();
        idle();
        assertTrue(notifier.loadActiveOffer(app).silenced);
        assertFalse(screen.silenceButton.isEnabled());
        assertEquals("Silenced", screen.silenceButton.getText().toString());
        // Silence keeps the screen open and turns its own button into a disabled "Silenced".
        assertFalse(screen.isFinishing());
    }

    @Test
    public void systemBarInsetsPadTheBlocks() {
        IncomingOfferActivity screen = show(offer("42", 60_000));
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // Insets are 5 left, 24 top, 7 right and 48 bottom, each added to its block's base
        // padding; for example, the header's top is dp(32) + 24.
        root.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(5, 24, 7, 48)).build());
        assertEquals(screen.dp(32) + 24, screen.header.getPaddingTop());
        assertEquals(screen.dp(24) + 5, screen.body.getPaddingLeft());
        assertEquals(screen.dp(24) + 7, screen.body.getPaddingRight());
        assertEquals(screen.dp(16) + 48, screen.footer.getPaddingBottom());
    }
}
