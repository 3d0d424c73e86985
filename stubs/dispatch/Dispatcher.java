// Stand-in for the bundled dispatcher a DataStore request is handed on to.
package dispatch;

import app.datastore.StoreRequest;

public interface Dispatcher {
    Object dispatch(StoreRequest request);
}
