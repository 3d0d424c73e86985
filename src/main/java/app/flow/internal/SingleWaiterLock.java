package app.flow.internal;

import java.util.concurrent.atomic.AtomicReference;

import result.Result;
import kotlin.Unit;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.CancellableContinuationImpl;

/**
 * Holds at most one parked waiter in an atomic slot. NO_WAITER marks the slot as empty.
 */
public final class SingleWaiterLock {

    public final AtomicReference waiter;

    public SingleWaiterLock() {
        this.waiter = new AtomicReference(null);
    }

    public final Object acquire(SharedCollectContinuation sharedCollectContinuation) {
        CancellableContinuationImpl cancellableContinuation =
                new CancellableContinuationImpl(IntrinsicsKt.intercepted(sharedCollectContinuation), 1);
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
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Gives back the suspended marker while parked, otherwise Unit.
        return result == suspended ? result : Unit.INSTANCE;
    }

    /** Takes a wake-up left while nobody waited; the slot is then in use with nobody waiting. */
    public final boolean takePending() {
        return this.waiter.getAndSet(FlowOps.NO_WAITER) == FlowOps.PENDING;
    }

    /**
     * Resumes the waiter, or leaves a wake-up for the next acquire when nobody waits. A free slot
     * (null) is left alone.
     */
    public final void release() {
        while (true) {
            Object current = this.waiter.get();
            if (current == null || current == FlowOps.PENDING) return;
            if (current == FlowOps.NO_WAITER) {
                if (this.waiter.compareAndSet(current, FlowOps.PENDING)) return;
            } else if (this.waiter.compareAndSet(current, FlowOps.NO_WAITER)) {
                ((CancellableContinuationImpl) current).resumeWith(Result.constructor_impl(Unit.INSTANCE));
                return;
            }
        }
    }
}
