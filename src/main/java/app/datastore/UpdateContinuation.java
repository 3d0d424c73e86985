/*
 * Saved frame for DataStoreImpl.update that keeps a Ref.ObjectRef to a mutex across suspension. On
 * resume it stores the result, sets the sign bit of label and calls update again with null, false
 * and itself.
 */
package app.datastore;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Ref;

public final class UpdateContinuation extends ContinuationImpl {
    public final DataStoreImpl store;
    public Ref.ObjectRef mutex;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return this.store.update(null, false, this);
    }

    public UpdateContinuation(DataStoreImpl store, ContinuationImpl completion) {
        super(completion);
        this.store = store;
    }

}
