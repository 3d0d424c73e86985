/*
 * Draws a pulsing target of three filled rings that grow outward from radius to half the view's
 * smaller side while fading. progress, set by SpinnerAnimationListener, shifts the phases of the
 * rings. When system animations are off, the rings are drawn at fixed phases instead.
 */
package app.offer;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.garrinor.captain.IncomingOfferActivity;

import util.Checks;

public final class SpinnerView extends View {
    public final int color;
    public float progress;
    public final float radius;
    public ValueAnimator animator;
    public final Paint paint;
    public final boolean animationsEnabled;

    public SpinnerView(IncomingOfferActivity activity, int color, float radius) {
        super(activity);
        this.color = color;
        this.radius = radius;
        boolean isEnabled = true;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isEnabled = ValueAnimator.areAnimatorsEnabled();
        } else {
            // Before API 26, animations count as off only when the global animator duration scale
            // is exactly 0.
            if (Settings.Global.getFloat(activity.getContentResolver(), "animator_duration_scale", 1.0F) == 0.0F) {
                isEnabled = false;
            }
        }
        this.animationsEnabled = isEnabled;
        // The spinner is hidden from accessibility services.
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float ringProgress;
        super.onDraw(canvas);
        float centerX = getWidth() / 2.0F;
        float centerY = getHeight() / 2.0F;
        float minSize = Math.min(centerX, centerY);
        // Nothing is drawn unless half the smaller side is larger than radius.
        if (minSize <= this.radius) return;
        for (int i = 0; i < 3; i++) {
            if (this.animationsEnabled) {
                // The rings are spaced a third of a cycle apart: with progress 0.5 the phases are
                // 0.5, 0.833 and 0.167, and without animations they are 0.25, 0.5 and 0.75.
                ringProgress = (((float) i / 3) + this.progress) % 1.0F;
            } else {
                ringProgress = (i + 1.0F) / 4.0F;
            }
            paint.setColor(color);
            // Opacity falls as a ring grows: with an opaque color, phase 0.25 gives round(72 ×
            // 0.75) = 54, and phase 1 would give 0.
            float alpha = 72.0F * (1.0F - ringProgress) * Color.alpha(color) / 255.0F;
            if (Float.isNaN(alpha)) {
                Checks.illegalArgument("Cannot round NaN value.");
                return;
            }
            paint.setAlpha(Math.round(alpha));
            canvas.drawCircle(centerX, centerY, radius + ringProgress * (minSize - radius), paint);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Cancelling and clearing the animator stops further progress updates from reaching a view
        // that is no longer attached.
        ValueAnimator valueAnimator = animator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        animator = null;
        super.onDetachedFromWindow();
    }
}
