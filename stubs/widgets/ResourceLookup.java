// Stand-in for the bundled lookup of a resource by its id.
package widgets;

public final class ResourceLookup {
    public final int id;

    private ResourceLookup(int id) {
        this.id = id;
    }

    public static ResourceLookup forId(int id) {
        return new ResourceLookup(id);
    }
}
