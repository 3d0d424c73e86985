// Stand-in for appcompat's ActionMenuView: its click listener (D) and menu builder callback (y).
package androidx.appcompat.widget;

import menu.MenuCallback;
import menuview.MenuItemClickListener;

public class ActionMenuView {
    public MenuItemClickListener D;
    public MenuCallback y;
}
