/*
 * Tests a file-backed data store, a cleanup iterator and a message channel, each driven from
 * coroutines so that several callers overlap in time. Test bodies run inside runBlocking, and
 * start launches sibling coroutines undispatched, so the order of the start calls decides which
 * coroutine reaches the store or the channel first. The later helper from the flow tests makes a
 * callee suspend for one event-loop turn, which forces real suspension points in the middle of an
 * edit or a cleanup. The final assertions read results only after runBlocking has returned, and by
 * then every child has finished.
 */
package app.datastore;

import static app.flow.internal.FrameOwnersTest.later;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import channels.MultiChannel;
import common.BackgroundQueue;
import dart.EngineMessenger;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Deferred;
import messaging.MessageHandler;
import messaging.QueueOptions;
import messaging.ReplyCallback;
import messaging.StandardCodec;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import preferences.UpdateLambda;
import providers.ValueProvider;
import tasks.IterationTask;

public class FrameOwnersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Runs body in a coroutine whose continuation is a frame, as the store's frames need. */
    private static Object run(Function2 body) throws InterruptedException {
        // runBlocking blocks the test thread until the body and every child started in its scope
        // have finished, so the Deferreds made by start are complete once run returns.
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new UpdateLambda(body, null, 0));
    }

    /** Starts body beside the caller, running it until it first suspends. */
    private static Deferred start(Object scope, Function2 body) {
        // UNDISPATCHED runs the body on the caller's thread straight away, up to its first
        // suspension, before start returns, which is what lets a test order its coroutines by the
        // order of the start calls.
        return BuildersKt.async((CoroutineScope) scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.UNDISPATCHED, new UpdateLambda(body, null, 0));
    }

    private DataStoreImpl store(File file) {
        // Every call builds a new registry and provider over the given file, so two stores made
        // from the same file share nothing through this helper.
        return new DataStoreImpl(new StoreRegistry(new ValueProvider(2, file)), "empty");
    }

    @Test
    public void storeReadsItsFileEditsWriteItAndItsCollectorSeesTheNewValue() throws Exception {
        File file = folder.newFile();
        // The first value is written with Java serialization, and the test expects the store to
        // read it back as "v1" both from collection and as the base of the first edit.
        try (ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(file))) {
            output.writeObject("v1");
        }
        DataStoreImpl store = store(file);
        List<Object> seen = new ArrayList<>();
        // The transform appends "!" only after suspending for a loop turn, so each edit is still
        // in progress when the other coroutines run; two edits applied in turn take "v1" to
        // "v1!!".
        Function2 bang = (value, c) -> later(value + "!", c);
        Object last = run((scope, frame) -> {
            // The collector starts first, so it records the value read from the file before any
            // edit; throwing CancellationException on "v1!!" ends this collection without failing
            // runBlocking.
            start(scope, (s, c) -> store.flow().collect((value, c2) -> {
                seen.add(value);
                if (value.equals("v1!!")) throw new CancellationException();
                return Unit.INSTANCE;
            }, (Continuation) c));
            // The second edit waits for the first one's write lock while its transform suspends.
            start(scope, (s, c) -> store.update(new UpdateLambda(bang, null, 0), false, (Continuation) c));
            // This edit returns the value it wrote, which becomes last; it can only be "v1!!" if
            // it applied its transform to the "v1!" written by the started edit rather than to the
            // stale "v1".
            return store.update(new UpdateLambda(bang, null, 0), false, (Continuation) frame);
        });
        assertEquals("v1!!", last);
        assertEquals("v1", seen.get(0));
        assertEquals("v1!!", seen.get(seen.size() - 1));
        // Reading through the storage connection checks what reached the file, not only what
        // collectors were shown.
        assertEquals("v1!!", store.storageConnection().read(null));
    }

    @Test
    public void anUnreadableFileFailsTheEditAndTheCollection() throws Exception {
        File file = folder.newFile();
        // Three raw bytes are not a serialized object stream, so the store's read of this file
        // fails with an IOException.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        DataStoreImpl store = store(file);
        // Even an identity transform needs the current value first, so the read failure comes out
        // of update.
        assertThrows(IOException.class, () -> run((scope, frame) ->
                store.update(new UpdateLambda((value, c) -> value, null, 0), false, (Continuation) frame)));
        // Collecting the same store afterwards reports the read failure too, instead of emitting a
        // value.
        assertThrows(IOException.class, () -> run((scope, frame) ->
                store.flow().collect((value, c) -> Unit.INSTANCE, (Continuation) frame)));
    }

    @Test
    public void cleanUpsAllRunAndTheirFailuresComeOutTogether() throws Exception {
        List<String> ran = new ArrayList<>();
        IllegalStateException first = new IllegalStateException("first");
        IllegalStateException second = new IllegalStateException("second");
        // The cleanups fail after suspending, succeed after suspending, and throw synchronously,
        // so iterate is exercised on both a resumed and a direct failure.
        List<Function1> cleanUps = Arrays.asList(
                c -> { ran.add("a"); return later(first, c); },
                c -> { ran.add("b"); return later(Unit.INSTANCE, c); },
                c -> { ran.add("c"); throw second; });
        // iterate keeps going after a failure: the first failure is the one thrown and later
        // failures are attached to it as suppressed, e.g. first carries second here.
        IllegalStateException thrown = assertThrows(IllegalStateException.class,
                () -> run((scope, frame) -> IterationTask.iterate(cleanUps, null, (Continuation) frame)));
        assertSame(first, thrown);
        assertArrayEquals(new Throwable[]{second}, thrown.getSuppressed());
        assertEquals(Arrays.asList("a", "b", "c"), ran);
    }

    @Test(timeout = 10000)
    public void readersTakeTheOtherSidesCallsOneAtATime() throws Exception {
        // One method name is polled for each delivered message, so the first delivery is "first"
        // and the second is "second".
        ConcurrentLinkedQueue<String> calls = new ConcurrentLinkedQueue<>(Arrays.asList("first", "second"));
        AtomicReference<MessageHandler> handler = new AtomicReference<>();
        // Keeps one handler, as a messenger does, and sends it the next call a little later.
        EngineMessenger messenger = new EngineMessenger() {
            public BackgroundQueue makeBackgroundTaskQueue(QueueOptions options) { return null; }
            public void send(String channel, ByteBuffer message, ReplyCallback callback) { }
            // Every handler set starts a thread that waits 50 ms and then delivers to whichever
            // handler is current at that moment, so a handler replaced within that window never
            // gets the call.
            public void setMessageHandler(String channel, MessageHandler set, BackgroundQueue queue) {
                handler.set(set);
                if (set != null) new Thread(() -> {
                    LockSupport.parkNanos(50_000_000);
                    MessageHandler current = handler.get();
                    // The call carries 7 as its argument, and readNext is expected to give it back
                    // paired with the method name.
                    if (current != null) current.onMessage(StandardCodec.INSTANCE.encodeMethodCall(calls.poll(), 7), reply -> { });
                }).start();
            }
        };
        MultiChannel channel = new MultiChannel(messenger, "flutter/test", StandardCodec.INSTANCE, null, 21);
        List<Deferred> readers = new ArrayList<>();
        run((scope, frame) -> {
            // The second reader waits for the first, which would lose the channel's handler to it.
            readers.add(start(scope, (s, c) -> channel.readNext((Continuation) c)));
            readers.add(start(scope, (s, c) -> channel.readNext((Continuation) c)));
            return Unit.INSTANCE;
        });
        // getCompleted needs a finished Deferred; both are finished, because run returned only
        // after its children completed.
        assertEquals(new Pair<>("first", 7), readers.get(0).getCompleted());
        assertEquals(new Pair<>("second", 7), readers.get(1).getCompleted());
    }
}
