/*
 * Both fields are final, so a state never changes once made; value may be null.
 */
package app.datastore;

/**
 * A value read from or written to the file, at the given version.
 */
public final class ValueState extends StoreState {
    public final Object value;

    public ValueState(Object value, int version) {
        super(version);
        this.value = value;
    }
}
