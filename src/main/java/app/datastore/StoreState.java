/*
 * Base of the cache states; each subclass adds a value or a failure to the version.
 */
package app.datastore;

/**
 * What the store's cache holds. version orders the states a store reads and writes: a newer
 * value has a higher version.
 */
public abstract class StoreState {
    public final int version;

    public StoreState(int version) {
        this.version = version;
    }
}
