/*
 * Store state carrying a failure that must be non-null, since getClass throws on null; it passes
 * Integer.MAX_VALUE to StoreState.
 */
package app.datastore;

public final class FailedState extends StoreState {
    public final Throwable failure;

    public FailedState(Throwable throwable) {
        super(Integer.MAX_VALUE);
        throwable.getClass();
        this.failure = throwable;
    }
}
