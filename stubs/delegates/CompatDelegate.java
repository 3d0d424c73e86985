// Stand-in for androidx.core's ContentInfoCompat API 31 delegate: holds the platform ContentInfo.
package delegates;

import android.view.ContentInfo;

public final class CompatDelegate {
    public final ContentInfo info;

    public CompatDelegate(ContentInfo info) {
        this.info = info;
    }
}
