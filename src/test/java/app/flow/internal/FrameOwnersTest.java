/*
 * Tests suspending flow operators as they run through real coroutine frames: buffering and
 * retrying in ScopeOwner, FlowOps.handleErrors, CompletionSource, ChannelHolder, and d0_2's
 * collection. The helpers later and into make every step suspend and resume, so each operator has
 * to carry its state across a resume instead of finishing in one synchronous pass. later is public
 * because the datastore tests use it for their transforms and cleanups. Held catches a frame's raw
 * result, so a test can drive a collection by hand without a coroutine builder.
 */
package app.flow.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import androidx.lifecycle.d0_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import holders.ChannelHolder;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.YieldKt;
import kotlinx.coroutines.channels.ClosedReceiveChannelException;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import org.junit.Test;
import scopes.ScopeOwner;
import serial.SerialDispatcher;

public class FrameOwnersTest {
    private static Object run(Function2 body) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, body);
    }

    /** Gives result, or throws it, after a turn of the event loop: its caller suspends and resumes. */
    public static Object later(Object result, Object continuation) {
        // A RuntimeException passed as result is thrown from inside the flow; any other value, a
        // Unit or a checked exception included, is emitted.
        Flow<Object> flow = FlowKt.flow((collector, c) -> {
            if (result instanceof RuntimeException) throw (RuntimeException) result;
            return collector.emit(result, c);
        });
        // onStart yields before the value is emitted, so first resumes the caller only after other
        // queued tasks have had a turn.
        return FlowKt.first(FlowKt.onStart(flow, (collector, c) -> YieldKt.yield(c)), (Continuation) continuation);
    }

    /** Keeps each value, then yields, so every emission suspends and resumes its caller's frame. */
    private static FlowCollector into(List<Object> seen) {
        return (value, c) -> {
            seen.add(value);
            return YieldKt.yield(c);
        };
    }

    /** Emits "x", then fails on its first collection and emits "y" on later ones. */
    private static FlowSource failingOnce(AtomicInteger calls) {
        // The first collection emits "x" and then null, and the null throws; every later
        // collection emits "x" then "y". The shared counter is what makes a retry see the good
        // source.
        return (collector, c) -> new SerialDispatcher("x", calls.getAndIncrement() == 0 ? null : "y").collect((FlowCollector) (v, c2) -> {
            if (v == null) throw new IllegalStateException("upstream");
            return collector.emit(v, c2);
        }, c);
    }

    @Test
    public void bufferRunsUpstreamInAProducerAndEmitsWhatItsChannelHolds() throws Exception {
        List<Object> seen = new ArrayList<>();
        // Mode 0 buffers: upstream runs in a producer, and the values are emitted from its channel
        // in their original order.
        ScopeOwner buffer = new ScopeOwner(new SerialDispatcher("a", "b", "c")::collect, 0, 1);
        assertSame(Unit.INSTANCE, run((scope, c) -> buffer.run(into(seen), (Continuation) c)));
        assertEquals(Arrays.asList("a", "b", "c"), seen);
    }

    @Test
    public void retryCollectsAgainAfterAFailureUpToItsCount() throws Exception {
        List<Object> seen = new ArrayList<>();
        AtomicInteger calls = new AtomicInteger();
        // With one retry allowed, the failed first attempt has already emitted "x", so the retry
        // adds "x" and "y" and seen ends up as x, x, y.
        run((scope, c) -> new ScopeOwner(failingOnce(calls), 1, 1).run(into(seen), (Continuation) c));
        assertEquals(Arrays.asList("x", "x", "y"), seen);
        // The counter is reset so the first collection fails again; with 0 retries that failure
        // reaches the caller.
        calls.set(0);
        assertThrows(IllegalStateException.class, () -> run((scope, c) -> new ScopeOwner(failingOnce(calls), 1, 0).run(into(seen), (Continuation) c)));
    }

    @Test
    public void handleErrorsRunsTheHandlerAndKeepsTheFailureInOneOfItsOwn() throws Exception {
        List<Object> seen = new ArrayList<>();
        IllegalStateException cause = new IllegalStateException("upstream");
        // The fallback emits the failure's message downstream, so the handled collection shows
        // "upstream".
        Function3 fallback = (collector, failure, c) -> ((FlowCollector) collector).emit(((Throwable) failure).getMessage(), (Continuation) c);
        run((scope, c) -> FlowOps.handleErrors(into(seen), fallback, cause, (Continuation) c));
        assertEquals(Arrays.asList("upstream"), seen);
        Function3 broken = (collector, failure, c) -> later(new IllegalArgumentException("handler"), c);
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                () -> run((scope, c) -> FlowOps.handleErrors(into(seen), broken, cause, (Continuation) c)));
        // When the handler itself fails, its own error is thrown, with the original cause attached
        // to it as suppressed.
        assertSame(cause, error.getSuppressed()[0]);
    }

    @Test
    public void completionSourceCompletesEachRequestWithTheNextValue() throws Exception {
        CompletableDeferred<Object> first = CompletableDeferredKt.CompletableDeferred(null);
        CompletableDeferred<Object> second = CompletableDeferredKt.CompletableDeferred(null);
        // Each deferred taken from the channel is completed with the next emitted value, so first
        // gets "a" and second gets "b".
        run((scope, c) -> new SerialDispatcher("a", "b").collect(
                new CompletionSource(FlowKt.produceIn(FlowKt.flowOf(first, second), (CoroutineScope) scope)), (Continuation) c));
        assertEquals("a", first.getCompleted());
        assertEquals("b", second.getCompleted());
        // Only one deferred is queued for two values, so taking one for "b" finds the channel
        // closed and throws ClosedReceiveChannelException.
        assertThrows(ClosedReceiveChannelException.class, () -> run((scope, c) -> new SerialDispatcher("a", "b").collect(
                new CompletionSource(FlowKt.produceIn(FlowKt.flowOf(first), (CoroutineScope) scope)), (Continuation) c)));
    }

    @Test
    public void channelHolderGivesTheNewestQueuedValueOrItsFallbackOnceClosed() throws Exception {
        // The newest of the queued values is returned, paired with 3 for three values here and
        // with 0 when the channel closes empty and the fallback is given.
        assertEquals(new Pair<>("c", 3), run((scope, c) -> new ChannelHolder(
                FlowKt.produceIn(FlowKt.flowOf("a", "b", "c"), (CoroutineScope) scope)).receive("none", (Continuation) c)));
        assertEquals(new Pair<>("none", 0), run((scope, c) -> new ChannelHolder(
                FlowKt.produceIn(FlowKt.emptyFlow(), (CoroutineScope) scope)).receive("none", (Continuation) c)));
    }

    /** Takes what a frame completes with. */
    static final class Held implements Continuation<Object> {
        Object result;

        public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
        /**
         * The raw result is kept as is, so it may be a failure wrapper that the test unwraps with
         * throwOnFailure.
         */
        public void resumeWith(Object result) { this.result = result; }
    }

    @Test
    public void lifecycleCollectResumesToUnitRethrowsALateFailureAndReleasesItsCollector() {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        List<Continuation> parked = new ArrayList<>();
        List<kotlinx.coroutines.flow.FlowCollector<Object>> given = new ArrayList<>();
        // The block records the collector and the continuation it was given and then suspends, so
        // the test finishes it by resuming the parked continuation itself.
        d0_2 flow = new d0_2((Function2) (collector, c) -> {
            given.add((kotlinx.coroutines.flow.FlowCollector<Object>) collector);
            parked.add((Continuation) c);
            return suspended;
        });
        kotlinx.coroutines.flow.FlowCollector<Object> sink = (v, c) -> Unit.INSTANCE;
        Held done = new Held();
        assertSame(suspended, flow.k(sink, done));
        // Resuming the parked block with Unit completes done with Unit.
        parked.get(0).resumeWith(Unit.INSTANCE);
        assertSame(Unit.INSTANCE, done.result);
        // Once the block has completed, the collector it was given rejects further emits.
        assertThrows(IllegalStateException.class, () -> given.get(0).emit("late", done));
        Held failed = new Held();
        flow.k(sink, failed);
        IllegalArgumentException error = new IllegalArgumentException("block failed");
        // A failure resumed into the second block reaches failed as a failure result holding the
        // same exception.
        parked.get(1).resumeWith(ResultKt.createFailure(error));
        assertSame(error, assertThrows(IllegalArgumentException.class, () -> ResultKt.throwOnFailure(failed.result)));
    }
}
