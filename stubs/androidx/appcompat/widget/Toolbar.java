// Stand-in for appcompat's Toolbar: its menu host (K) with the menu providers (g).
package androidx.appcompat.widget;

import java.util.concurrent.CopyOnWriteArrayList;
import menuhost.MenuProviderEntry;

public class Toolbar {
    public final MenuHostHelper K = new MenuHostHelper();

    public static final class MenuHostHelper {
        public final CopyOnWriteArrayList<MenuProviderEntry> g = new CopyOnWriteArrayList<>();
    }
}
