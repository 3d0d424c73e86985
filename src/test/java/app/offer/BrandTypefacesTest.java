/*
 * Checks that BrandTypefaces builds typefaces at the requested weight from the bundled fonts,
 * caches them per weight, and falls back to the default system face with a log entry when a weight
 * is rejected.
 */
package app.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** Native graphics, so the bundled font files are really read. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrandTypefacesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void brandTypefaceIsBuiltFromTheBundledFontsAtTheWeightOrFallsBackToTheSystemFace() {
        // The cache is static, so it is cleared first so that the test does not depend on other
        // tests.
        BrandTypefaces.typefaceCache.clear();
        Typeface semiBold = BrandTypefaces.getBrandTypeface(app, 650);
        assertEquals(650, semiBold.getWeight());
        // A second request for the same weight returns the same cached instance.
        assertSame(semiBold, BrandTypefaces.getBrandTypeface(app, 650));
        assertEquals(400, BrandTypefaces.getBrandTypeface(app, 400).getWeight());
        // Successful loads write nothing under this log tag.
        assertTrue(ShadowLog.getLogsForTag("CourierFonts").isEmpty());
        // A weight the fonts reject falls back to the system face.
        assertEquals(Typeface.create(Typeface.DEFAULT, Typeface.BOLD), BrandTypefaces.loadBrandTypeface(app, 1001));
        // Weight 0 also falls back, this time to the normal default face rather than the bold one.
        assertEquals(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), BrandTypefaces.loadBrandTypeface(app, 0));
        // One log entry is written for each fallback.
        assertEquals(2, ShadowLog.getLogsForTag("CourierFonts").size());
    }
}
