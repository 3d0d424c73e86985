/*
 * Saved frame for ActiveStore.process that keeps a ClosableFile and a done flag across suspension.
 * invokeSuspend records the result, sets the sign bit of label and re-enters process with this
 * continuation.
 */
package app.datastore;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProcessContinuation extends ContinuationImpl {
    public final ActiveStore store;
    public ClosableFile file;
    public Object result;
    public boolean done;
    public int label;

    public ProcessContinuation(ActiveStore store, ContinuationImpl completion) {
        super(completion);
        this.store = store;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.store.process(null, this);
    }

}
