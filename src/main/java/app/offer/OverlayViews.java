package app.offer;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import kotlin.Pair;

/** The offer card shown over other apps, and the views and helpers OverlayTask builds it with. */
public abstract class OverlayViews {
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static View overlayView;
    public static OverlayHolder current;
    public static Context appContext;

    /** While the card is shown: refreshes its countdown each second and removes it at expiry. */
    public static final Runnable dismissTask = () -> {
        if (overlayView != null && appContext != null) {
            refresh(appContext);
        }
    };

    public static int dp(Context context, int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    public static TextView textView(Context context, float textSize, int weight, int color) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setTypeface(BrandTypefaces.getBrandTypeface(context, weight));
        textView.setTextColor(color);
        return textView;
    }

    public static View actionButton(Context context, String label, int fillColor, int textColor) {
        Button button = new Button(context);
        button.setText(label);
        button.setAllCaps(false);
        button.setTypeface(BrandTypefaces.getBrandTypeface(context, 600));
        button.setTextColor(textColor);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(context, 10));
        background.setColor(fillColor);
        button.setBackground(background);
        return button;
    }

    /** An empty or null text hides the line. */
    public static void setText(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Shows the time left on the card, or removes the card once the offer is gone or expired. */
    public static void refresh(Context context) {
        appContext = context.getApplicationContext();
        handler.removeCallbacks(dismissTask);
        OverlayHolder holder = current;
        if (overlayView == null || holder == null) {
            return;
        }
        ActiveOffer offer = OfferNotifier.secondary.loadActiveOffer(appContext);
        long now = System.currentTimeMillis();
        if (offer == null || offer.silenced || offer.expiryMs() <= now) {
            dismiss();
            return;
        }
        Pair<String, Boolean> timeLeft = ((OfferTextFormatter) holder.formatter).timeLeftText(offer.expiryMs(), now);
        setText((TextView) holder.earningsView, timeLeft.getFirst());
        handler.postDelayed(dismissTask, 1000L);
    }

    /** Removes the card, if shown. */
    public static void dismiss() {
        handler.removeCallbacks(dismissTask);
        View view = overlayView;
        overlayView = null;
        current = null;
        if (view == null) {
            return;
        }
        WindowManager wm = view.getContext().getSystemService(WindowManager.class);
        try {
            wm.removeViewImmediate(view);
        } catch (Throwable e) {
            Log.w("GarrinorOverlay", "removeView", e);
        }
    }
}
