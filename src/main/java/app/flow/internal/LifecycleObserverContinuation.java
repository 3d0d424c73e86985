/*
 * Keeps the suspended state of d0_2.k: a FlowBuffer, the last result and a label. On resume it
 * stores the value, sets the label's top bit and calls k on the owner with null and itself.
 */
package app.flow.internal;

import androidx.lifecycle.d0_2;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import flowinternal.FlowBuffer;

public final class LifecycleObserverContinuation extends ContinuationImpl {

    public FlowBuffer pendingChannel;
    public Object resultValue;
    public int labelBits;
    public final d0_2 owner;

    public LifecycleObserverContinuation(d0_2 owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.resultValue = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.k(null, this);
    }
}
