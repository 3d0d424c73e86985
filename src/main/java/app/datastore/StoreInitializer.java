/*
 * Lazy initializer for a DataStoreImpl, chosen by kind. Kind 0 canonicalizes the configured file
 * and claims its path in the shared StoreRegistry set under the registry lock. It then builds an
 * ActiveStore from the file, its mapped FilePath and a ValueProvider. Any other kind returns the
 * storage of the store's connection.
 */
package app.datastore;

import java.io.File;
import java.util.Set;

import kotlin.jvm.functions.Function0;
import providers.ValueProvider;

public final class StoreInitializer implements Function0 {
    public final int kind;
    public final DataStoreImpl store;

    public StoreInitializer(DataStoreImpl store, int kind) {
        this.kind = kind;
        this.store = store;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0: {
                    StoreRegistry registry = this.store.registry;
                    File configuredFile = (File) registry.fileProvider.invoke();
                    // Canonicalizing first means two spellings of one file claim the same entry,
                    // so a duplicate is still caught.
                    File file = configuredFile.getCanonicalFile();
                    synchronized (StoreRegistry.registryLock) {
                        String path = file.getAbsolutePath();
                        Set activePaths = StoreRegistry.activePaths;
                        // Check and insert share one lock, so two threads cannot both claim a
                        // path. A second claim throws IllegalStateException and the first claim
                        // stays in place.
                        if (activePaths.contains(path)) {
                            String message = "There are multiple DataStores active for the same file: " + path + ". You should either maintain your DataStore as a singleton or confirm that there is no two DataStore's active on the same file (by confirming that the scope is cancelled).";
                            throw new IllegalStateException(message);
                        } else {
                            path.getClass();
                            activePaths.add(path);
                        }
                    }
                    return new ActiveStore(
                            file,
                            (FilePath) registry.mapper.invoke(file),
                            new ValueProvider(2, file));
                }
                default:
                    return this.store.storageConnection().storage;
            }
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable capture) throws T {
        throw (T) capture;
    }
}
