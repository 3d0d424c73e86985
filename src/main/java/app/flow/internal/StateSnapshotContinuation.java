/*
 * Keeps the state of FlowOps.collectSnapshot between suspensions: a FlowGate, the collector, a
 * FlowBarrier and a closed flag. Resuming saves the result, sets the label's top bit and calls
 * collectSnapshot with null, null, false and this frame.
 */
package app.flow.internal;

import kotlin.coroutines.Continuation;

import channels.FlowBarrier;
import channels.FlowGate;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class StateSnapshotContinuation extends ContinuationImpl {

    public FlowGate stateHolder;
    public FlowCollector collector;
    public FlowBarrier sharedFlow;
    public boolean isClosed;
    public Object resultValue;
    public int labelBits;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.resultValue = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return FlowOps.collectSnapshot(null, null, false, this);
    }

    public StateSnapshotContinuation(Continuation continuation) {
        super(continuation);
    }
}
