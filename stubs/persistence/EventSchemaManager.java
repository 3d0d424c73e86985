// Stand-in for the datatransport event store's schema manager.
package persistence;

import android.content.Context;

public final class EventSchemaManager {
    public static final int SCHEMA_VERSION = 1;

    public final int schemaVersion;
    public final Context context;
    public final String name;

    public EventSchemaManager(int schemaVersion, Context context, String name) {
        this.schemaVersion = schemaVersion;
        this.context = context;
        this.name = name;
    }
}
