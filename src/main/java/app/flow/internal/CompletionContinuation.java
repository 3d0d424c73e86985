/*
 * Keeps the state of CompletionSource.emit across a suspension, including a pending value and a
 * label. invokeSuspend records the resumed result, sets the label's top bit and calls emit again
 * with null and this frame.
 */
package app.flow.internal;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CompletionContinuation extends ContinuationImpl {

    public final CompletionSource completionSource;
    public Object pendingValue;
    public Object resultValue;
    public int labelBits;

    public CompletionContinuation(CompletionSource completionSource, Continuation continuation) {
        super(continuation);
        this.completionSource = completionSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.resultValue = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return this.completionSource.emit(null, this);
    }
}
