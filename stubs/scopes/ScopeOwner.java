// Stand-in for the bundled flow operator owner that buffers and retries (frames BufferContinuation
// and RetryContinuation).
package scopes;

import java.util.concurrent.CancellationException;

import app.flow.internal.BufferContinuation;
import app.flow.internal.ChannelProducer;
import app.flow.internal.FlowCollector;
import app.flow.internal.FlowOps;
import app.flow.internal.FlowSource;
import app.flow.internal.RetryContinuation;
import flowinternal.CheckedCollector;
import holders.ChannelHolder;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.channels.ProduceKt;
import kotlinx.coroutines.channels.ProducerScope;

public final class ScopeOwner {
    public final FlowSource upstream;
    /** 0 buffers up to count values; any other kind retries a failed collection count times. */
    public final int kind;
    public final int count;

    public ScopeOwner(FlowSource upstream, int kind, int count) {
        this.upstream = upstream;
        this.kind = kind;
        this.count = count;
    }

    /** Collects upstream into collector, buffered or retried as kind says. */
    public Object run(Object collector, Continuation continuation) {
        return kind == 0 ? buffer(collector, continuation) : retry(collector, continuation);
    }

    /**
     * upstream runs in a producer coroutine of the caller's job, sending into a channel of count
     * values, while the caller emits what the channel holds; a failed collector cancels it.
     */
    private Object buffer(Object collector, Continuation continuation) {
        BufferContinuation frame;
        if (continuation instanceof BufferContinuation && (((BufferContinuation) continuation).labelBits & Integer.MIN_VALUE) != 0) {
            frame = (BufferContinuation) continuation;
            frame.labelBits -= Integer.MIN_VALUE;
        } else {
            frame = new BufferContinuation(this, continuation);
        }
        switch (frame.labelBits) {
            case 0: {
                ResultKt.throwOnFailure(frame.resultValue);
                Function2 send = (scope, c) -> upstream.collect((value, c2) -> ((ProducerScope) scope).send(value, c2), (Continuation) c);
                frame.bufferChannel = new ChannelHolder(ProduceKt.produce(CoroutineScopeKt.CoroutineScope(frame.getContext()),
                        EmptyCoroutineContext.INSTANCE, count, new ChannelProducer(send, null)));
                frame.labelBits = 1;
                Object result = FlowOps.collectSnapshot(frame.bufferChannel.channel, (FlowCollector) collector, true, frame);
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) return result;
                return Unit.INSTANCE;
            }
            case 1:
                ResultKt.throwOnFailure(frame.resultValue);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }

    /**
     * Each attempt collects upstream through a collector of its own, released when the attempt
     * ends, so a failed attempt can emit no more. A cancellation is not retried.
     */
    private Object retry(Object collector, Continuation continuation) {
        RetryContinuation frame;
        if (continuation instanceof RetryContinuation && (((RetryContinuation) continuation).labelBits & Integer.MIN_VALUE) != 0) {
            frame = (RetryContinuation) continuation;
            frame.labelBits -= Integer.MIN_VALUE;
        } else {
            frame = new RetryContinuation(this, continuation);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (frame.labelBits) {
            case 0:
                ResultKt.throwOnFailure(frame.resultValue);
                frame.retryCollector = (FlowCollector) collector;
                frame.attempts = 0;
                break;
            case 1:
                frame.retryState.releaseIntercepted();
                try {
                    ResultKt.throwOnFailure(frame.resultValue);
                    return Unit.INSTANCE;
                } catch (Throwable error) {
                    retryOrThrow(frame, error);
                }
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        while (true) {
            CheckedCollector attempt = new CheckedCollector(frame.retryCollector::emit, frame.getContext());
            frame.retryState = attempt;
            frame.labelBits = 1;
            try {
                // A failure thrown by the downstream collector's emit also reaches the catch below
                // and is retried here, unlike kotlinx.coroutines' retry, which rethrows downstream
                // failures without retrying them.
                if (upstream.collect(attempt::emit, frame) == suspended) return suspended;
                attempt.releaseIntercepted();
                return Unit.INSTANCE;
            } catch (Throwable error) {
                attempt.releaseIntercepted();
                retryOrThrow(frame, error);
            }
        }
    }

    private void retryOrThrow(RetryContinuation frame, Throwable error) {
        // A count of zero or less means no retry here, while kotlinx.coroutines' retry rejects a
        // count below one with an IllegalArgumentException.
        if (error instanceof CancellationException || frame.attempts >= count) throw rethrow(error);
        frame.attempts++;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable capture) throws T {
        throw (T) capture;
    }
}
