package app.flow.internal;

import java.util.NoSuchElementException;

import channels.FlowBarrier;
import channels.FlowGate;
import kotlinx.coroutines.flow.internal.AbortFlowException;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Ref;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.ExceptionsKt;
import kotlinx.coroutines.channels.ReceiveChannel;
import kotlinx.coroutines.internal.Symbol;

/**
 * Flow operations the bundled code calls, and the markers of a SingleWaiterLock's slot.
 */
public final class FlowOps {
    /** The slot is in use and nobody waits in it. */
    public static final Symbol NO_WAITER = new Symbol("NONE");
    /** The value changed since the slot's collector last looked. */
    public static final Symbol PENDING = new Symbol("PENDING");
    private static final Symbol NO_VALUE = new Symbol("NO_VALUE");

    private FlowOps() {
    }

    /**
     * The first value source emits. A CollectorAdapter of kind 0 keeps it and ends the
     * collection by throwing its AbortFlowException. Fails with NoSuchElementException when the flow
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
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        try {
            switch (frame.labelBits) {
                case 0:
                    ResultKt.throwOnFailure(frame.resultValue);
                    frame.receiver = new Ref.ObjectRef();
                    frame.receiver.element = NO_VALUE;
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
        } catch (AbortFlowException signal) {
            // Another collector's signal is not ours to catch.
            if (signal.owner != frame.adapter) throw signal;
        }
        if (frame.receiver.element == NO_VALUE) throw new NoSuchElementException("Expected at least one element");
        return frame.receiver.element;
    }

    /**
     * Runs handler (collector, failure) for a flow that ended, failure being null when it ended
     * well. When handler fails, its failure is thrown with failure suppressed in it.
     */
    public static Object handleErrors(FlowCollector collector, Object handler, Throwable failure, Continuation continuation) {
        ErrorContinuation frame;
        if (continuation instanceof ErrorContinuation && (((ErrorContinuation) continuation).labelBits & Integer.MIN_VALUE) != 0) {
            frame = (ErrorContinuation) continuation;
            frame.labelBits -= Integer.MIN_VALUE;
        } else {
            frame = new ErrorContinuation(continuation);
        }
        try {
            switch (frame.labelBits) {
                case 0:
                    ResultKt.throwOnFailure(frame.resultValue);
                    frame.failure = failure;
                    frame.labelBits = 1;
                    Object result = ((Function3) handler).invoke(collector, failure, frame);
                    if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return result;
                    return Unit.INSTANCE;
                case 1:
                    ResultKt.throwOnFailure(frame.resultValue);
                    return Unit.INSTANCE;
                default:
                    throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
        } catch (Throwable error) {
            if (frame.failure != null && frame.failure != error) error.addSuppressed(frame.failure);
            throw error;
        }
    }

    /**
     * Emits each element of source (a ReceiveChannel) to collector until the channel is closed.
     * When closed is set the channel is consumed: a failure on the way cancels it.
     */
    public static Object collectSnapshot(Object source, FlowCollector collector, boolean closed, Continuation continuation) {
        StateSnapshotContinuation frame;
        if (continuation instanceof StateSnapshotContinuation && (((StateSnapshotContinuation) continuation).labelBits & Integer.MIN_VALUE) != 0) {
            frame = (StateSnapshotContinuation) continuation;
            frame.labelBits -= Integer.MIN_VALUE;
        } else {
            frame = new StateSnapshotContinuation(continuation);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        Object result = frame.resultValue;
        try {
            switch (frame.labelBits) {
                case 0:
                    ResultKt.throwOnFailure(result);
                    frame.stateHolder = new FlowGate((ReceiveChannel<Object>) source);
                    frame.collector = collector;
                    frame.isClosed = closed;
                    frame.sharedFlow = new FlowBarrier(frame.stateHolder.channel.iterator());
                    break;
                case 1:
                case 2:
                    ResultKt.throwOnFailure(result);
                    break;
                default:
                    throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
            while (true) {
                // Labels 0 and 2 ask for the next element; label 1 resumes with the answer.
                if (frame.labelBits != 1) {
                    frame.labelBits = 1;
                    result = frame.sharedFlow.iterator.hasNext(frame);
                    if (result == suspended) return suspended;
                }
                if (!(Boolean) result) return Unit.INSTANCE;
                frame.labelBits = 2;
                if (frame.collector.emit(frame.sharedFlow.iterator.next(), frame) == suspended) return suspended;
            }
        } catch (Throwable error) {
            if (frame.isClosed) frame.stateHolder.channel.cancel(ExceptionsKt.CancellationException("Collecting the channel failed", error));
            throw error;
        }
    }
}
