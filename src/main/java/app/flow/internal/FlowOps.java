package app.flow.internal;

import java.util.NoSuchElementException;

import flowinternal.SuspendSignal;
import intrinsics.CoroutineIntrinsics;
import jvm.ResponseHolder;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import markers.NoOpMarker;

/**
 * Flow operations the bundled code calls, and the markers of a SingleWaiterLock's slot.
 */
public final class FlowOps {
    /** The slot is in use and nobody waits in it. */
    public static final NoOpMarker NO_WAITER = new NoOpMarker("NONE");
    /** The value changed since the slot's collector last looked. */
    public static final NoOpMarker PENDING = new NoOpMarker("PENDING");
    private static final NoOpMarker NO_VALUE = new NoOpMarker("NO_VALUE");

    private FlowOps() {
    }

    /**
     * The first value source emits. A CollectorAdapter of kind 0 keeps it and ends the
     * collection by throwing its SuspendSignal. Fails with NoSuchElementException when the flow
     * ends without a value.
     */
    public static Object receive(FlowSource source, Continuation continuation) {
        ReceiveContinuation frame;
        if (continuation instanceof ReceiveContinuation && (((ReceiveContinuation) continuation).labelBits & Integer.MIN_VALUE) != 0) {
            frame = (ReceiveContinuation) continuation;
            frame.labelBits -= Integer.MIN_VALUE;
        } else {
            frame = new ReceiveContinuation(continuation);
        }
        Object suspended = CoroutineIntrinsics.getCOROUTINE_SUSPENDED();
        try {
            switch (frame.labelBits) {
                case 0:
                    ResultKt.throwOnFailure(frame.resultValue);
                    frame.receiver = new ResponseHolder();
                    frame.receiver.value = NO_VALUE;
                    frame.adapter = new CollectorAdapter(0, frame.receiver);
                    frame.labelBits = 1;
                    if (source.collect(frame.adapter, frame) == suspended) return suspended;
                    break;
                case 1:
                    ResultKt.throwOnFailure(frame.resultValue);
                    break;
                default:
                    throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
        } catch (SuspendSignal signal) {
            // Another collector's signal is not ours to catch.
            if (signal.owner != frame.adapter) throw signal;
        }
        if (frame.receiver.value == NO_VALUE) throw new NoSuchElementException("Expected at least one element");
        return frame.receiver.value;
    }

    /** Its body comes with issue #7 (frame: ErrorContinuation). */
    public static Object handleErrors(FlowSource source, FlowCollector collector, Object handler, Continuation continuation) {
        throw new UnsupportedOperationException("FlowOps.handleErrors comes with issue #7");
    }

    /** Its body comes with issue #7 (frame: StateSnapshotContinuation). */
    public static Object collectSnapshot(Object source, FlowCollector collector, boolean closed, Continuation continuation) {
        throw new UnsupportedOperationException("FlowOps.collectSnapshot comes with issue #7");
    }
}
