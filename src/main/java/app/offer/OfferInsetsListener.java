package app.offer;

import android.graphics.Insets;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;

import com.garrinor.captain.IncomingOfferActivity;

/** Pads the offer screen's blocks by the system bar insets. */
public final class OfferInsetsListener implements View.OnApplyWindowInsetsListener {

    public final IncomingOfferActivity activity;

    public OfferInsetsListener(IncomingOfferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
        activity.applyPadding(new Rect(bars.left, bars.top, bars.right, bars.bottom));
        return insets;
    }
}
