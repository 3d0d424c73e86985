// Stand-in for androidx.core's accessibility view property: set on the platform view from its
// API level, else kept as a view tag.
package j0;

import android.os.Build;
import android.view.View;

public final class b0_2 {
    public final int tagKey;
    public final Class<?> type;
    public final int contentChangeType;
    public final int minSdk;
    /** 2: the accessibility heading flag. */
    public final int kind;

    public b0_2(int tagKey, Class<?> type, int contentChangeType, int minSdk, int kind) {
        this.tagKey = tagKey;
        this.type = type;
        this.contentChangeType = contentChangeType;
        this.minSdk = minSdk;
        this.kind = kind;
    }

    /**
     * contentChangeType is unused here; androidx.core sends an accessibility event when the value
     * changes.
     */
    public void f(View view, Object value) {
        if (Build.VERSION.SDK_INT >= minSdk && kind == 2) {
            view.setAccessibilityHeading((Boolean) value);
        } else {
            view.setTag(tagKey, value);
        }
    }
}
