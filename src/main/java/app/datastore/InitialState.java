/*
 * The singleton start state; its version is the lowest int, below any version a store assigns.
 */
package app.datastore;

/**
 * Nothing read yet. Any state replaces it.
 */
public final class InitialState extends StoreState {
    public static final InitialState INSTANCE = new InitialState();

    private InitialState() {
        super(Integer.MIN_VALUE);
    }
}
