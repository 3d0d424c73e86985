/*
 * Frame for SharedFlowOwner.collect that holds its lock, collector, current and previous values
 * and a job. SingleWaiterLock.acquire wraps this frame, so a release that resumes the waiter lands
 * in invokeSuspend, which calls collect again.
 */
package app.flow.internal;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import jobs.JobHandle;

public final class SharedCollectContinuation extends ContinuationImpl {

    public final SharedFlowOwner owner;
    public SingleWaiterLock lock;
    public FlowCollector collector;
    public Object value;
    public Object previous;
    public JobHandle job;
    public Object resultValue;
    public int labelBits;

    public SharedCollectContinuation(SharedFlowOwner sharedFlowOwner, Continuation continuation) {
        super(continuation);
        this.owner = sharedFlowOwner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.resultValue = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.collect(null, this);
    }
}
