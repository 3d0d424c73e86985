/*
 * Pairs a file provider with a kind 0 MappingFunction that maps a File to a FilePath. The static
 * path set and its lock are shared by every instance.
 */
package app.datastore;

import java.util.LinkedHashSet;

import kotlin.jvm.functions.Function1;
import providers.ValueProvider;

public final class StoreRegistry {
    public static final LinkedHashSet activePaths = new LinkedHashSet();
    public static final Object registryLock = new Object();
    public final ValueProvider fileProvider;
    public final Function1 mapper;

    public StoreRegistry(ValueProvider fileProvider) {
        this.mapper = new MappingFunction(0);
        this.fileProvider = fileProvider;
    }
}
