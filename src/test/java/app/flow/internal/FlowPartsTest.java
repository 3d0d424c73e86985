/*
 * Tests the small flow pieces one at a time. CollectorAdapter does something different for each
 * kind it is built with: it holds the value and aborts, flushes a store, or hands the value to a
 * consumer. ThrowingCollector rethrows the error it was given. FlowSubscription replays a
 * SharedFlowOwner's value and then its changes. The tests also cover SingleWaiterLock and
 * FlowOps.receive. Emits that never suspend are called with a null continuation.
 */
package app.flow.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.CopyOnWriteArrayList;

import app.datastore.DataStoreImpl;
import app.datastore.FailedState;
import app.datastore.StoreRegistry;
import app.datastore.ValueState;
import consumers.ConsumerAction;
import kotlinx.coroutines.flow.internal.AbortFlowException;
import kotlin.jvm.internal.Ref;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import providers.ValueProvider;

public class FlowPartsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Object run(Function2 body) throws InterruptedException {
        // Unlike the datastore tests, the body is passed to runBlocking directly, without wrapping
        // it in a frame.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, body);
    }

    @Test
    public void kindZeroKeepsTheValueAndEndsTheCollection() {
        Ref.ObjectRef holder = new Ref.ObjectRef();
        CollectorAdapter adapter = new CollectorAdapter(0, holder);
        try {
            // Kind 0 never returns normally: it holds the value and throws AbortFlowException to
            // end the collection.
            adapter.emit("first", null);
            fail();
        } catch (AbortFlowException signal) {
            // The abort names the adapter as its owner, so code catching it can tell this abort
            // apart from one raised elsewhere.
            assertSame(adapter, signal.owner);
        }
        assertEquals("first", holder.element);
    }

    @Test
    public void kindOneFlushesTheStoreUnlessItFailed() {
        // The file is not created first; the store starts from its "default" value.
        File file = new File(folder.getRoot(), "store.bin");
        DataStoreImpl store = new DataStoreImpl(new StoreRegistry(new ValueProvider(2, file)), "default");
        // Emit returns Unit and the state keeps "default", so the emitted value itself is not
        // stored.
        assertSame(Unit.INSTANCE, new CollectorAdapter(1, store).emit("changed", null));
        assertEquals("default", ((ValueState) store.stateHolder.currentState()).value);
        // A flush of this one would fail, since the first store holds the file.
        DataStoreImpl failed = new DataStoreImpl(new StoreRegistry(new ValueProvider(2, file)), "default");
        // With the state forced to a failure, emit still returns Unit instead of throwing.
        failed.stateHolder.updateState(new FailedState(new IOException()));
        assertSame(Unit.INSTANCE, new CollectorAdapter(1, failed).emit("changed", null));
    }

    @Test
    public void otherKindsHandTheValueToTheConsumer() {
        List<Object> seen = new ArrayList<>();
        new CollectorAdapter(2, (ConsumerAction) seen::add).emit("v", null);
        assertEquals(Arrays.asList("v"), seen);
    }

    @Test
    public void throwingCollectorThrowsItsErrorAsItIs() {
        IOException error = new IOException("broken");
        try {
            // The error comes out as the same instance, neither wrapped nor copied.
            new ThrowingCollector(error).emit("v", null);
            fail();
        } catch (Throwable thrown) {
            assertSame(error, thrown);
        }
    }

    @Test
    public void subscriptionGetsTheValueAndEachChangeMadeWhileItWaits() throws Exception {
        SharedFlowOwner flow = new SharedFlowOwner("a");
        List<Object> seen = new CopyOnWriteArrayList<>();
        // The writer waits until the first value has been seen, so the change from "a" to "b"
        // happens while the subscription is waiting for changes.
        Thread writer = new Thread(() -> {
            while (seen.isEmpty()) Thread.yield();
            flow.compareAndSet("a", "b");
        });
        writer.start();
        // The consumer throws on "b" to end a collection that would otherwise wait for changes
        // indefinitely.
        FlowCollector collector = new CollectorAdapter(2, (ConsumerAction) value -> {
            seen.add(value);
            if (value.equals("b")) throw new IllegalStateException("enough");
        });
        try {
            run((scope, continuation) -> new FlowSubscription(flow).collect(collector, (Continuation) continuation));
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("enough", expected.getMessage());
        }
        writer.join();
        // Exactly the initial value and the one change arrive, with no repeats.
        assertEquals(Arrays.asList("a", "b"), seen);
    }

    @Test
    public void lockResumesAtOnceWhenItsSlotIsNotFree() {
        // A completion that ignores every result is enough, since the lock is expected not to
        // suspend here.
        SharedCollectContinuation frame = new SharedCollectContinuation(new SharedFlowOwner(null), new Continuation<Object>() {
            public kotlin.coroutines.CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            public void resumeWith(Object result) { }
        });
        // acquire returns Unit directly instead of suspending.
        assertSame(Unit.INSTANCE, new SingleWaiterLock().acquire(frame));
    }

    @Test
    public void receiveGivesTheFirstValue() throws Exception {
        // receive gives the subscription's first value, the 7 the owner was made with.
        assertEquals(7, run((scope, continuation) -> FlowOps.receive(new FlowSubscription(new SharedFlowOwner(7)), (Continuation) continuation)));
        try {
            // A flow that emits nothing makes receive throw NoSuchElementException.
            run((scope, continuation) -> FlowOps.receive((collector, c) -> Unit.INSTANCE, (Continuation) continuation));
            fail();
        } catch (NoSuchElementException expected) {
        }
        // An abort owned by some other object is passed on unchanged rather than taken as
        // receive's own end signal.
        AbortFlowException foreign = new AbortFlowException(new Object());
        try {
            run((scope, continuation) -> FlowOps.receive((collector, c) -> {
                throw foreign;
            }, (Continuation) continuation));
            fail();
        } catch (AbortFlowException thrown) {
            assertSame(foreign.owner, thrown.owner);
        }
    }
}
