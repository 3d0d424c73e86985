/*
 * Saved frame for ActiveStore.write that keeps the FileStore, value and state across suspension.
 * invokeSuspend stores the resume value, sets the sign bit of label and calls write again with
 * this continuation.
 */
package app.datastore;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class WriteContinuation extends ContinuationImpl {
    public final ActiveStore store;
    public FileStore file;
    public Object result;
    public Object value;
    public Object state;
    public int label;

    public WriteContinuation(ActiveStore store, ContinuationImpl completion) {
        super(completion);
        this.store = store;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.store.write(null, this);
    }
}
