// Stand-in for androidx.core's ContentInfoCompat: holds its platform delegate.
package contentinfo;

import delegates.CompatDelegate;

public final class ContentInfoWrapper {
    public final CompatDelegate compat;

    public ContentInfoWrapper(CompatDelegate compat) {
        this.compat = compat;
    }
}
