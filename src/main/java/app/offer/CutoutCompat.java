package app.offer;

import android.view.WindowManager;

/** Display cutout wrapper for API 28 and later; callers do their own API level check. */
public abstract class CutoutCompat {
    /** Lets the content extend into the cutout on the short edges. */
    public static void setCutoutMode(WindowManager.LayoutParams attributes) {
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
