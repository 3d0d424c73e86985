// Stand-in for the bundled flow that hands values to its collector one at a time
// (frame SerializedContinuation).
package serial;

import java.io.Serializable;

import app.flow.internal.FlowCollector;
import app.flow.internal.SerializedContinuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class SerialDispatcher {
    public final Object[] values;

    public SerialDispatcher(Object... values) {
        this.values = values;
    }

    /** Emits values in order, each once the one before it was taken; the frame keeps the index. */
    public Object collect(Object collector, Continuation continuation) {
        SerializedContinuation frame;
        if (continuation instanceof SerializedContinuation && (((SerializedContinuation) continuation).labelBits & Integer.MIN_VALUE) != 0) {
            frame = (SerializedContinuation) continuation;
            frame.labelBits -= Integer.MIN_VALUE;
        } else {
            frame = new SerializedContinuation(this, continuation);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (frame.labelBits) {
            case 0:
                ResultKt.throwOnFailure(frame.resultValue);
                frame.downstream = (FlowCollector) collector;
                frame.serializedValue = (Serializable) values;
                frame.index = 0;
                break;
            case 1:
                ResultKt.throwOnFailure(frame.resultValue);
                frame.index++;
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        Object[] items = (Object[]) frame.serializedValue;
        for (; frame.index < items.length; frame.index++) {
            frame.labelBits = 1;
            if (frame.downstream.emit(items[frame.index], frame) == suspended) return suspended;
        }
        return Unit.INSTANCE;
    }
}
