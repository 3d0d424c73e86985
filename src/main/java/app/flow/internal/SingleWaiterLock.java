package app.flow.internal;

import java.util.concurrent.atomic.AtomicReference;

import result.Result;
import kotlin.Unit;

import intrinsics.CoroutineIntercepts;
import intrinsics.CoroutineIntrinsics;
import jobs.CancellableContinuation;

/**
 * Holds at most one parked waiter in an atomic slot. NO_WAITER marks the slot as empty.
 */
public final class SingleWaiterLock {

    public final AtomicReference waiter;

    public SingleWaiterLock() {
        this.waiter = new AtomicReference(null);
    }

    public final Object acquire(SharedCollectContinuation sharedCollectContinuation) {
        CancellableContinuation cancellableContinuation =
                new CancellableContinuation(1, CoroutineIntercepts.intercepted(sharedCollectContinuation));
        cancellableContinuation.initCancellability();
        // A failed swap followed by a read of NO_WAITER means the slot was freed in between, so
        // the loop tries again.
        while (!this.waiter.compareAndSet(FlowOps.NO_WAITER, cancellableContinuation)) {
            // Someone else holds the slot: resume right away instead of waiting.
            if (this.waiter.get() != FlowOps.NO_WAITER) {
                cancellableContinuation.resumeWith(Result.constructor_impl(Unit.INSTANCE));
                break;
            }
        }
        Object result = cancellableContinuation.getResult();
        Object suspended = CoroutineIntrinsics.getCOROUTINE_SUSPENDED();
        // Gives back the suspended marker while parked, otherwise Unit.
        return result == suspended ? result : Unit.INSTANCE;
    }
}
