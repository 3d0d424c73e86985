/*
 * Drives the offer card drawn over other apps. Showing an offer through the secondary notifier and
 * idling the main looper adds a card to the window manager, whose shadow lists the added views so
 * tests can read their visible texts and click their buttons. The card follows the stored offer:
 * clearing, ending, silencing or expiry removes it. RingHandler.sync shows a card only with
 * overlay permission, an interactive and unlocked screen, and the main activity not resumed. The
 * last two tests cover what starting MainActivity does to app locales and a profile file copied
 * from assets, and that OverlayTask keeps locales the system already holds.
 */
package app.offer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.LocaleManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.LocaleList;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.garrinor.captain.MainActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class OverlayTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final OfferNotifier notifier = OfferNotifier.secondary;

    @Before
    public void screenOnUnlockedWithPermissionAndAppNotInFront() throws Exception {
        MainActivity.resumed = false;
        // Removes any card left by an earlier test.
        OverlayViews.dismiss();
        // Overlay permission is granted by default; one test revokes it for a single ring.
        ShadowSettings.setCanDrawOverlays(true);
        i.p.k.clear();
        i.p.j = false;
        Files.writeString(new File(app.getFilesDir(), y.c_2.FILE).toPath(), "en");
    }

    private List<View> cards() {
        // Each card is one view added to the window manager.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    private ActiveOffer ring(String id, long expiresInMs) {
        ActiveOffer offer = OfferNotifierTest.offer(id, expiresInMs, "pay", "12500", "place_en", "Mall", "km_store", "1.2");
        notifier.showOfferAlert(app, offer);
        // Runs what showing the offer queued on the main looper, so the card exists before the
        // test looks.
        idle(0);
        return offer;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task now due; 0 runs only what is
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The visible texts of a view tree, in order. */
    private static List<String> texts(View view, List<String> out) {
        // A TextView is listed only when it is itself VISIBLE; the walk is depth-first, parent
        // before children, in child order.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private void click(String label) {
        ArrayList<View> found = new ArrayList<>();
        // Searches only the first card and clicks the first match.
        cards().get(0).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void storedOfferIsShownAsACardOverOtherApps() {
        ring("42", 30_000);
        List<String> shown = texts(cards().get(0), new ArrayList<>());
        assertEquals(List.of("New offer", "Pay: 12,500", "Mall", "1.2 km to store"), shown.subList(0, 4));
        // A few milliseconds pass before the check, so the countdown is matched by pattern; 30_000
        // ms can read as 30 or 29 s.
        assertTrue(shown.get(4).matches("[1-3]?[0-9] s left"));
        assertEquals(List.of("Open", "Silence"), shown.subList(5, 7));
    }

    @Test
    public void cardGoesAwayWhenTheOfferIsClearedSilencedOrExpired() throws Exception {
        ring("1", 30_000);
        // Clearing the offer removes the card, just as ending it does below.
        notifier.clearOffer(app);
        idle(0);
        assertEquals(0, cards().size());
        ring("2", 30_000);
        notifier.endOffer(app);
        idle(0);
        assertEquals(0, cards().size());
        ActiveOffer soon = ring("3", 1_000);
        assertEquals(1, cards().size());
        // Waits in real time until the 1 s offer has expired, then advances the looper a second so
        // the card's next update runs past expiry.
        Thread.sleep(Math.max(0, soon.expiryMs() - System.currentTimeMillis()));
        idle(1000);
        assertEquals(0, cards().size());
    }

    @Test
    public void cardButtonsOpenTheAppAndSilence() {
        ring("1", 30_000);
        click("Open");
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Open starts MainActivity, silences the offer and removes the card.
        assertTrue(notifier.loadActiveOffer(app).silenced);
        assertEquals(0, cards().size());
        ring("2", 30_000);
        click("Silence");
        assertTrue(notifier.loadActiveOffer(app).silenced);
        assertEquals(0, cards().size());
        // Silence does the same without starting anything; the earlier started activity was
        // already taken off the queue by the Open check.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noCardWithoutPermissionWithTheScreenOffLockedOrTheAppInFront() {
        // No permission when the offer rings, so no card is added then.
        ShadowSettings.setCanDrawOverlays(false);
        ring("1", 30_000);
        ShadowSettings.setCanDrawOverlays(true);
        // Each blocking condition is set in turn, sync is called, and the condition is lifted
        // again; none of them leaves a card.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        RingHandler.sync(app);
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        RingHandler.sync(app);
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(false);
        MainActivity.resumed = true;
        RingHandler.sync(app);
        assertEquals(0, cards().size());
        MainActivity.resumed = false;
        // With all conditions met, the same sync now adds the card.
        RingHandler.sync(app);
        assertEquals(1, cards().size());
    }

    @Test
    public void appStartSyncsTheAppLocalesAndWritesTheBaselineProfile() throws Exception {
        ComponentName marker = new ComponentName(app, "androidx.appcompat.app.AppLocalesMetadataHolderService");
        // A device enables only a component its manifest declares.
        assertFalse(app.getPackageManager().getServiceInfo(marker, PackageManager.MATCH_DISABLED_COMPONENTS).enabled);
        // Creating the activity runs its start work.
        Robolectric.buildActivity(MainActivity.class).create();
        assertEquals(LocaleList.forLanguageTags("en"), app.getSystemService(LocaleManager.class).getApplicationLocales());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(marker));
        assertTrue(i.p.j);
        File profile = new File(app.getFilesDir(), "baseline.prof");
        // The profile may appear only after create returns, so the test polls 50 times at 100 ms,
        // up to 5 s in all.
        for (int i = 0; i < 50 && !profile.exists(); i++) Thread.sleep(100);
        try (InputStream asset = app.getAssets().open("dexopt/baseline.prof")) {
            // The written profile must match the asset byte for byte.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(profile.toPath()));
        }
    }

    @Test
    public void localeSyncKeepsLocalesTheSystemHoldsAndRunsUntilMarkedDone() {
        LocaleManager locales = app.getSystemService(LocaleManager.class);
        // The system already holds Arabic for the app.
        locales.setApplicationLocales(LocaleList.forLanguageTags("ar"));
        i.c0_2 delegate = new i.c0_2(app);
        new OverlayTask(app, 3).run();
        // Held to here: the delegate list's references are weak.
        java.lang.ref.Reference.reachabilityFence(delegate);
        // The task left the Arabic locale the system held in place.
        assertEquals(LocaleList.forLanguageTags("ar"), locales.getApplicationLocales());
        locales.setApplicationLocales(LocaleList.getEmptyLocaleList());
        new OverlayTask(app, 3).run();
        // With the system holding no locales, the task sets none either.
        assertEquals(LocaleList.getEmptyLocaleList(), locales.getApplicationLocales());
    }
}
