package app.flow.internal;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.channels.ReceiveChannel;

/**
 * A collector that completes requests with the values it is given: each value waits for the next
 * CompletableDeferred in requests and completes it. Once requests is closed, emit fails.
 */
public final class CompletionSource implements FlowCollector {
    public final ReceiveChannel<CompletableDeferred<Object>> requests;

    public CompletionSource(ReceiveChannel<CompletableDeferred<Object>> requests) {
        this.requests = requests;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        CompletionContinuation frame;
        if (continuation instanceof CompletionContinuation && (((CompletionContinuation) continuation).labelBits & Integer.MIN_VALUE) != 0) {
            frame = (CompletionContinuation) continuation;
            frame.labelBits -= Integer.MIN_VALUE;
        } else {
            frame = new CompletionContinuation(this, continuation);
        }
        Object result = frame.resultValue;
        switch (frame.labelBits) {
            case 0:
                ResultKt.throwOnFailure(result);
                frame.pendingValue = value;
                frame.labelBits = 1;
                result = requests.receive(frame);
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return result;
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        ((CompletableDeferred<Object>) result).complete(frame.pendingValue);
        return Unit.INSTANCE;
    }
}
