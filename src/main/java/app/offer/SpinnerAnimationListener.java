/*
 * Copies each animated Float value into the spinner's progress and invalidates the view, so onDraw
 * repaints the rings at the new phase.
 */
package app.offer;

import android.animation.ValueAnimator;

public final class SpinnerAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final SpinnerView view;

    public SpinnerAnimationListener(SpinnerView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        Object animatedValue = valueAnimator.getAnimatedValue();
        view.progress = ((Float) animatedValue).floatValue();
        view.invalidate();
    }
}
