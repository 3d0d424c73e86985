package app.datastore;

/**
 * A request TaggedHandler.handle passes on to its Dispatcher as it is.
 */
public final class StoreRequest {
}
