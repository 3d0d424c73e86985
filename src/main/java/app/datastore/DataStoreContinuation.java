/*
 * Saved frame for DataStoreImpl.awaitState, with cached holding a Mutex across suspension. On
 * resume it records the result, sets the sign bit of label and re-enters awaitState with itself.
 */
package app.datastore;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class DataStoreContinuation extends ContinuationImpl {
    public final DataStoreImpl store;
    public Object result;
    public Mutex cached;
    public int label;

    public DataStoreContinuation(DataStoreImpl store, ContinuationImpl completion) {
        super(completion);
        this.store = store;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return DataStoreImpl.awaitState(this.store, this);
    }
}
