package app.datastore;

import coroutines.BaseContinuation;
import kotlinx.coroutines.sync.Mutex;

/**
 * Holds the frame of DataStoreImpl.awaitState across suspension.
 */
public final class DataStoreContinuation extends BaseContinuation {
    public final DataStoreImpl store;
    public Object result;
    public Mutex cached;
    public int label;

    public DataStoreContinuation(DataStoreImpl store, BaseContinuation completion) {
        super(completion);
        this.store = store;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The top bit marks a resumption.
        this.label |= 0x80000000;
        return DataStoreImpl.awaitState(this.store, this);
    }
}
