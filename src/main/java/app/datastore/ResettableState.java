/*
 * Failed-read state holding the error and the version at which the read was tried.
 */
package app.datastore;

/**
 * A read that failed with failure. The next read tries again and replaces it.
 */
public final class ResettableState extends StoreState {
    public final Throwable failure;

    public ResettableState(Throwable failure, int version) {
        super(version);
        this.failure = failure;
    }
}
