// Stand-in for a menu host's provider entry: its host says whether it handled the selected item.
package menuhost;

public final class MenuProviderEntry {
    public final Host host;

    public MenuProviderEntry(Host host) {
        this.host = host;
    }

    public interface Host {
        boolean handleMenuItemSelected();
    }
}
