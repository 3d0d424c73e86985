/*
 * Saved frame for CollectorWrapper.emit. invokeSuspend stores the resume value and sets the sign
 * bit of label, keeping the saved state in the low bits. It then calls emit again with this
 * continuation.
 */
package app.datastore;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;

public final class CollectContinuation extends ContinuationImpl {
    public final CollectorWrapper wrapper;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.wrapper.emit(null, this);
    }

    public CollectContinuation(CollectorWrapper wrapper, Continuation continuation) {
        super(continuation);
        this.wrapper = wrapper;
    }
}
