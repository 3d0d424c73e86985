/*
 * Single shared key that ScopedDataStoreContext reports through getKey.
 */
package app.datastore;

import context.CoroutineKey;

public final class DataStoreKey implements CoroutineKey {
    public static final DataStoreKey INSTANCE = new DataStoreKey();
}
