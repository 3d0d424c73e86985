/*
 * Coroutine context element that records the DataStoreImpl an update runs for and links to the
 * element of the enclosing update. Nested elements form a chain through parent, which updateNested
 * walks to catch an update nested inside another on the same store. fold applies the operation
 * once to this element, while minusKey, plus and get use the default element implementations.
 */
package app.datastore;

import kotlin.coroutines.CoroutineContext;
import context.CoroutineElement;
import context.CoroutineKey;
import errors.Errors;
import kotlin.jvm.functions.Function2;

public final class ScopedDataStoreContext implements CoroutineElement {
    public final ScopedDataStoreContext parent;
    public final DataStoreImpl store;

    public ScopedDataStoreContext(ScopedDataStoreContext parent, DataStoreImpl store) {
        this.parent = parent;
        this.store = store;
    }

    /**
     * Compares by identity at each level. If no element holds store, the walk ends at a null
     * parent and returns normally; a match anywhere calls Errors.fail.
     */
    public final void updateNested(DataStoreImpl store) {
        if (this.store != store) {
            if (parent != null) parent.updateNested(store);
            return;
        }
        Errors.fail("Calling updateData inside updateData on the same DataStore instance is not supported\nsince updates made in the parent updateData call will not be visible to the nested\nupdateData call. See https://issuetracker.google.com/issues/241760537 for details.");
    }

    @Override
    public final CoroutineContext minusKey(CoroutineKey key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override
    public final CoroutineKey getKey() {
        return DataStoreKey.INSTANCE;
    }

    @Override
    public final Object fold(Object initial, Function2 operation) {
        return operation.invoke(initial, this);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(this, context);
    }

    @Override
    public final CoroutineElement get(CoroutineKey key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }
}
