/*
 * Adapts the store's state flow for collectors: each emitted item is checked and then forwarded to
 * downstream, suspending when downstream does.
 */
package app.datastore;

import app.flow.internal.FlowCollector;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Passes values on to downstream. Kind 0 takes StoreStates and passes on the values they hold:
 * a failed state ends the collection with its failure, and a state with no value yet is skipped.
 * Other kinds pass each value on as it is.
 */
public final class CollectorWrapper implements FlowCollector {
    public final FlowCollector downstream;
    public final int kind;

    public CollectorWrapper(FlowCollector downstream, int kind) {
        this.downstream = downstream;
        this.kind = kind;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        CollectContinuation frame;
        // A set sign bit in label marks a resumed frame; otherwise a new frame is made for this
        // emission.
        if (continuation instanceof CollectContinuation && (((CollectContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (CollectContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new CollectContinuation(this, continuation);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(frame.result);
                // For example, ValueState(5, 2) goes on as 5, and InitialState is dropped, so a
                // collector sees nothing until the first read finishes.
                if (kind == 0) {
                    if (value instanceof ValueState) {
                        value = ((ValueState) value).value;
                    } else if (value instanceof ResettableState) {
                        // A failed read ends the collection with its error, even though a later
                        // read could replace the state.
                        throw rethrow(((ResettableState) value).failure);
                    } else if (value instanceof FailedState) {
                        throw rethrow(((FailedState) value).failure);
                    } else {
                        return Unit.INSTANCE;
                    }
                }
                frame.label = 1;
                // If downstream suspends, the call comes back at label 1, which only checks the
                // resumed result.
                if (downstream.emit(value, frame) == suspended) return suspended;
                return Unit.INSTANCE;
            case 1:
                ResultKt.throwOnFailure(frame.result);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }

    /**
     * Throws the given Throwable unchecked; the return type only lets callers write throw
     * rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable capture) throws T {
        throw (T) capture;
    }
}
