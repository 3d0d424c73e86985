// Stand-in for kotlinx's CompletableDeferred, the answer an update message (StoreConfig) carries.
package jobs;

import kotlinx.coroutines.CompletableDeferred;

public interface CompletableResult extends CompletableDeferred<Object> {
}
