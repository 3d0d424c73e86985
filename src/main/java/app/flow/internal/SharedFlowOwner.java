package app.flow.internal;

import java.util.ArrayList;

import kotlinx.coroutines.flow.internal.NullSurrogateKt;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import jobs.JobHandle;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;

/**
 * A state flow: it holds one value, and each collector gets the value it finds and then every
 * later value that differs from the last one it got. A collector that falls behind sees only the
 * newest value. Each collector waits in its own SingleWaiterLock. Null is kept as NullSurrogateKt.NULL.
 */
public class SharedFlowOwner implements FlowSource {
    private Object state;
    private final ArrayList<SingleWaiterLock> slots = new ArrayList<>();

    public SharedFlowOwner(Object initial) {
        this.state = initial == null ? NullSurrogateKt.NULL : initial;
    }

    public final synchronized Object getValue() {
        return state == NullSurrogateKt.NULL ? null : state;
    }

    /**
     * Sets update when the value equals expect, and wakes the collectors when that changes the
     * value. False when the value was something else.
     */
    public final boolean compareAndSet(Object expect, Object update) {
        SingleWaiterLock[] waiting;
        synchronized (this) {
            if (expect == null) expect = NullSurrogateKt.NULL;
            if (update == null) update = NullSurrogateKt.NULL;
            if (!state.equals(expect)) return false;
            if (state.equals(update)) return true;
            state = update;
            waiting = slots.toArray(new SingleWaiterLock[0]);
        }
        for (SingleWaiterLock slot : waiting) slot.release();
        return true;
    }

    /** Never returns normally: it ends when the collector or the job throws. */
    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        SharedCollectContinuation frame;
        if (continuation instanceof SharedCollectContinuation && (((SharedCollectContinuation) continuation).labelBits & Integer.MIN_VALUE) != 0) {
            frame = (SharedCollectContinuation) continuation;
            frame.labelBits -= Integer.MIN_VALUE;
        } else {
            frame = new SharedCollectContinuation(this, continuation);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        try {
            switch (frame.labelBits) {
                case 0:
                    ResultKt.throwOnFailure(frame.resultValue);
                    frame.lock = new SingleWaiterLock();
                    frame.lock.waiter.set(FlowOps.NO_WAITER);
                    synchronized (this) {
                        slots.add(frame.lock);
                    }
                    frame.collector = collector;
                    frame.job = JobHandle.of(frame.getContext());
                    break;
                case 1:
                case 2:
                    ResultKt.throwOnFailure(frame.resultValue);
                    break;
                default:
                    throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
            while (true) {
                if (frame.job != null) frame.job.ensureActive();
                synchronized (this) {
                    frame.value = state;
                }
                // previous is null only before the first emission, since null values are kept as NULL.
                if (frame.previous == null || !frame.previous.equals(frame.value)) {
                    frame.previous = frame.value;
                    frame.labelBits = 1;
                    Object emitted = frame.value == NullSurrogateKt.NULL ? null : frame.value;
                    if (frame.collector.emit(emitted, frame) == suspended) return suspended;
                }
                if (!frame.lock.takePending()) {
                    frame.labelBits = 2;
                    if (frame.lock.acquire(frame) == suspended) return suspended;
                }
            }
        } catch (Throwable error) {
            if (frame.lock != null) {
                synchronized (this) {
                    slots.remove(frame.lock);
                }
                frame.lock.waiter.set(null);
            }
            throw error;
        }
    }
}
