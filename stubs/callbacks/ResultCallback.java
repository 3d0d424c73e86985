// Stand-in for the bundled callback a DataStore request is handed to.
package callbacks;

import app.datastore.StoreRequest;

public interface ResultCallback {
    Object handle(StoreRequest request);
}
