// Stand-in for kotlin's CoroutineContext.Element whose lookups take a CoroutineKey; kotlin's own
// lookups are handed to them, so the element works inside any kotlin coroutine context.
package context;

import kotlin.coroutines.CoroutineContext;

public interface CoroutineElement extends CoroutineContext.Element {
    CoroutineKey getKey();

    CoroutineElement get(CoroutineKey key);

    CoroutineContext minusKey(CoroutineKey key);

    @Override
    default <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        // An element is found only under its own key, which is always a CoroutineKey.
        return key instanceof CoroutineKey ? (E) get((CoroutineKey) key) : null;
    }

    @Override
    default CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return key instanceof CoroutineKey ? minusKey((CoroutineKey) key) : this;
    }
}
