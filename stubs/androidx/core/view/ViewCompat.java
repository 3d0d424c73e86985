// Stand-in for androidx.core's ViewCompat: the one call the app makes.
package androidx.core.view;

import android.view.View;

import com.garrinor.captain.R;

import j0.b0_2;

public final class ViewCompat {
    private ViewCompat() { }

    public static void setAccessibilityHeading(View view, boolean heading) {
        new b0_2(R.id.tag_accessibility_heading, Boolean.class, 0, 28, 2).f(view, heading);
    }
}
