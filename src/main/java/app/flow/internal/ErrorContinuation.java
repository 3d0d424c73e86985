/*
 * Frame for FlowOps.handleErrors that holds a Throwable, the last result and a label. Resuming
 * calls handleErrors again with three nulls and this frame.
 */
package app.flow.internal;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ErrorContinuation extends ContinuationImpl {

    public Throwable failure;
    public Object resultValue;
    public int labelBits;

    public ErrorContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.resultValue = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return FlowOps.handleErrors(null, null, null, this);
    }
}
