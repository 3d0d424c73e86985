/*
 * Checks the texts an offer is shown with, which follow the language the Flutter UI stored in its
 * shared preferences. The formatter builds a context for that language, falling back to Arabic for
 * any value that is not an exact supported code. It then picks the place name in that language or,
 * failing that, the other one, groups pay by thousands, joins the distances and rounds the
 * countdown. The last test builds formatters over one KeyEventCallbackState that expects a set
 * number of answers. It checks that an event nobody took is redispatched only after the last
 * answer, and that one formatter may answer only once.
 */
package app.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import input.KeyEventReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import keyevent.KeyEventCallbackState;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfferTextFormatterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The formatter for the language the Flutter UI stored (null: none). */
    private OfferTextFormatter in(String locale) {
        // commit writes the value at once, before the constructor reads it; a null value removes
        // the key, giving the no-language case.
        app.getSharedPreferences("FlutterSharedPreferences", 0).edit().putString("flutter.garrinor.locale", locale).commit();
        return new OfferTextFormatter(app);
    }

    private static ActiveOffer offer(String... keysAndValues) {
        Map<String, String> data = new java.util.HashMap<>(Map.of("order_id", "1"));
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        // Arrival time 0 is used because these tests never look at expiry.
        return OfferParser.fromData(data, 0);
    }

    private static String language(OfferTextFormatter formatter) {
        // The language of the first locale in the formatter's own configuration is what was
        // actually applied.
        return ((Context) formatter.context).getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void offerTextsFollowTheDriversLanguage() {
        ActiveOffer offer = offer("place", "السوق", "place_en", "Mall", "pay", "1250000", "km_store", "1.2", "km_customer", "3");
        OfferTextFormatter en = in("en");
        assertEquals("en", language(en));
        assertEquals("Mall", en.bodyText(offer));
        OfferTextFormatter ar = in("ar");
        assertEquals("ar", language(ar));
        // With Arabic chosen, the Arabic place name wins over place_en.
        assertEquals("السوق", ar.bodyText(offer));
        assertEquals("New offer", ar.titleText(offer));
        // The pay, title and distance texts stay in English here even with the Arabic locale, and
        // pay is grouped by thousands.
        assertEquals("Pay: 1,250,000", ar.priceText(offer));
        assertEquals("1.2 km to store · 3 km to customer", ar.kmSubtitle(offer));
    }

    @Test
    public void unsupportedOrMissingLanguagesFallBackToArabicAndMissingPartsToWhatIsThere() {
        // Only an exact lowercase supported code is accepted, so a missing value, upper case, a
        // region tag or another language all fall back to Arabic.
        for (String stored : new String[]{null, "EN", "en-US", "fr"}) {
            assertEquals("ar", language(in(stored)));
        }
        // When the chosen language's place is missing, the other language's place is shown.
        assertEquals("Mall", in("ar").bodyText(offer("place_en", "Mall")));
        assertEquals("السوق", in("en").bodyText(offer("place", "السوق")));
        OfferTextFormatter en = in("en");
        // With no distances at all, the subtitle is null rather than empty.
        assertNull(en.kmSubtitle(offer()));
        assertEquals("3 km to customer", en.kmSubtitle(offer("km_customer", "3")));
        assertEquals("Test alert", en.titleText(offer("test", "true")));
        // A test offer shows the fixed explanation in place of its place name.
        assertEquals("This is how a new offer will alert you", en.bodyText(offer("test", "true", "place_en", "Mall")));
    }

    @Test
    public void timeLeftRoundsUpToSecondsAndMarksTheLastTen() {
        OfferTextFormatter en = in("en");
        // 10_001 ms rounds up to 11 s and is not yet urgent; exactly 10 000 ms is 10 s and is
        // flagged as the last ten; 0 gives "Expired", also flagged.
        assertEquals(new Pair<>("11 s left", false), en.timeLeftText(10_001, 0));
        assertEquals(new Pair<>("10 s left", true), en.timeLeftText(10_000, 0));
        assertEquals(new Pair<>("Expired", true), en.timeLeftText(0, 0));
    }

    @Test
    public void keyEventCallbackRedispatchesAnUntakenEventAfterTheLastHandlerAnswersOnce() {
        List<KeyEvent> redispatched = new ArrayList<>();
        View view = new View(app);
        view.setOnKeyListener((v, code, event) -> redispatched.add(event));
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        // One event shared by two expected answers.
        KeyEventCallbackState state = new KeyEventCallbackState(event, new KeyEventReceiver(view), 2);
        OfferTextFormatter first = new OfferTextFormatter(state);
        first.onKeyEventHandled(false);
        // After only the first of two answers, nothing is redispatched yet.
        assertTrue(redispatched.isEmpty());
        // A second answer from the same formatter throws.
        assertThrows(IllegalStateException.class, () -> first.onKeyEventHandled(false));
        new OfferTextFormatter(state).onKeyEventHandled(false);
        // The answer from a new formatter is the last one; since neither answer took the event, it
        // is redispatched once to the view's key listener.
        assertEquals(List.of(event), redispatched);
        KeyEventCallbackState taken = new KeyEventCallbackState(event, new KeyEventReceiver(view), 2);
        new OfferTextFormatter(taken).onKeyEventHandled(true);
        new OfferTextFormatter(taken).onKeyEventHandled(false);
        // One handler took the event, so the last answer does not redispatch it and the count
        // stays at the 1 from before.
        assertEquals(1, redispatched.size());
    }
}
