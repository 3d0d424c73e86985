// Stand-in for appcompat's ActionMenuView.OnMenuItemClickListener as d0_2 implements it.
package menuview;

public interface MenuItemClickListener {
}
