/*
 * Frame for FlowOps.receive that keeps an ObjectRef and a CollectorAdapter alive across a
 * suspension. invokeSuspend saves the result, marks the label's top bit and re-enters receive with
 * null and this frame.
 */
package app.flow.internal;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Ref;

public final class ReceiveContinuation extends ContinuationImpl {

    public Ref.ObjectRef receiver;
    public CollectorAdapter adapter;
    public Object resultValue;
    public int labelBits;

    public ReceiveContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.resultValue = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return FlowOps.receive(null, this);
    }
}
