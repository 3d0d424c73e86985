/*
 * Checks the three-ring spinner and its driving animator. The view draws three concentric circles
 * that grow from a base radius to half the view's side and fade, a third of a cycle apart, with
 * their alpha scaled by the colour's own alpha. The draw helper lays the view out as a square,
 * sets progress directly and records each drawCircle call through a Canvas subclass.
 * IncomingOfferActivity feeds the animator's fraction into progress only while it is resumed.
 */
package app.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.garrinor.captain.IncomingOfferActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SpinnerViewTest {

    /** Each ring drawn, as {centre x, radius, alpha}. */
    private static List<List<Float>> draw(SpinnerView view, int size, float progress) {
        List<List<Float>> rings = new ArrayList<>();
        view.layout(0, 0, size, size);
        view.progress = progress;
        // The overriding canvas records each circle instead of drawing it.
        view.draw(new Canvas(Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)) {
            @Override public void drawCircle(float cx, float cy, float radius, Paint paint) {
                rings.add(List.of(cx, radius, (float) paint.getAlpha()));
            }
        });
        return rings;
    }

    @Test
    public void ringsFollowTheScreensAnimatorWhileItIsInFront() {
        ActivityController<IncomingOfferActivity> screen = Robolectric.buildActivity(IncomingOfferActivity.class).setup();
        screen.get().ringsView.animator.setCurrentFraction(0.25f);
        // Moving the animator's fraction updates progress at once.
        assertEquals(0.25f, screen.get().ringsView.progress, 0f);
        screen.pause();
        // Pausing the screen drops the animator.
        assertNull(screen.get().ringsView.animator);
    }

    @Test
    public void threeRingsGrowAndFadeAThirdOfACycleApart() {
        IncomingOfferActivity activity = Robolectric.buildActivity(IncomingOfferActivity.class).create().get();
        SpinnerView view = new SpinnerView(activity, Color.WHITE, 20f);
        List<List<Float>> rings = draw(view, 200, 0.5f);
        // At progress 0.5 the phases are 0.5, 0.5 + 1/3 = 5/6 and 0.5 + 2/3 wrapped to 1/6; the
        // radius is 20 + phase × 80, out to half of 200, and white's alpha is 72 × (1 − phase),
        // giving 36, 12 and 60.
        float[][] expected = {{0.5f, 36}, {5 / 6f, 12}, {1 / 6f, 60}};
        assertEquals(3, rings.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(100f, rings.get(i).get(0), 0f);
            assertEquals(20f + expected[i][0] * 80f, rings.get(i).get(1), 0.01f);
            assertEquals(expected[i][1], rings.get(i).get(2), 0f);
        }
        // At size 40, half the side equals the 20 px base radius, and nothing is drawn.
        assertEquals(List.of(), draw(view, 40, 0.5f));
        // A colour with alpha 0x80 scales the third ring's 60 by 128/255, which comes to 30.
        assertEquals(30f, draw(new SpinnerView(activity, 0x80FFFFFF, 20f), 200, 0.5f).get(2).get(2), 0f);
    }
}
