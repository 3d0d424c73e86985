/*
 * StoreState subtype that carries only the version passed to its constructor.
 */
package app.datastore;

public final class UnsetState extends StoreState {
    public UnsetState(int version) {
        super(version);
    }
}
