// Stand-in for kotlin's CoroutineContext.Key, as the bundled elements name their keys.
package context;

import kotlin.coroutines.CoroutineContext;

public interface CoroutineKey extends CoroutineContext.Key<CoroutineElement> {
}
