/*
 * Tests of DataStore internals: one store per file claimed through StoreRegistry, the state
 * holder's version rules, the guard against nested updates and small helpers. store builds a
 * DataStoreImpl whose file comes from a ValueProvider and whose starting value is "empty". run
 * starts a coroutine whose continuation is an UpdateLambda frame. The update tests write through
 * one store, then close it and read the file back through a new store to see what was persisted.
 */
package app.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.AbstractMap;

import context.CoroutineElement;
import context.CoroutineKey;
import flow.StateFlow;
import jobs.JobElement;
import kotlin.NoWhenBranchMatchedException;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import androidx.datastore.preferences.core.PreferencesKeys;
import preferences.UpdateLambda;
import providers.ValueProvider;

public class DataStoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DataStoreImpl store(File file) {
        // An update on a new file sees "empty" as the current value, as the first update's result
        // "empty+1" shows.
        return new DataStoreImpl(new StoreRegistry(new ValueProvider(2, file)), "empty");
    }

    /** Runs body in a coroutine whose continuation is a frame, as the store's frames need. */
    private static Object run(Function2 body) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, new UpdateLambda(body, null, 0));
    }

    @Test
    public void secondStoreOnTheSameCanonicalFileFails() throws Exception {
        File file = new File(folder.getRoot(), "prefs.bin");
        // The ../ spelling names the same file, and MappingFunction(0) maps both spellings to one
        // canonical path, so the two stores collide.
        File otherSpelling = new File(folder.getRoot(), "sub/../prefs.bin");
        assertEquals(((FilePath) new MappingFunction(0).invoke(file)).path,
                ((FilePath) new MappingFunction(0).invoke(otherSpelling)).path);
        DataStoreImpl first = store(file);
        DataStoreImpl second = store(otherSpelling);
        // Opening the first connection claims the file. The second store fails until first.close()
        // releases the claim, after which its connection points at the canonical file.
        first.storageConnection();
        try {
            second.storageConnection();
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("multiple DataStores active for the same file"));
        }
        first.close();
        assertEquals(file.getCanonicalFile(), second.storageConnection().file);
    }

    @Test
    public void updateStateKeepsOnlyNewerValuesAndReplacesInitialAndResettable() {
        TaggedHandler holder = new TaggedHandler();
        assertSame(InitialState.INSTANCE, holder.currentState());
        ValueState five = new ValueState("a", 5);
        holder.updateState(five);
        // A ValueState is replaced only by a higher version: after 5, both 4 and 5 are ignored. A
        // ResettableState at 6 is taken, and after it even version 1 is accepted. A FailedState is
        // final: version 9 afterwards is ignored.
        holder.updateState(new ValueState("old", 4));
        holder.updateState(new ValueState("same", 5));
        assertSame(five, holder.currentState());
        ResettableState broken = new ResettableState(new IOException(), 6);
        holder.updateState(broken);
        assertSame(broken, holder.currentState());
        ValueState older = new ValueState("b", 1);
        holder.updateState(older);
        assertSame(older, holder.currentState());
        FailedState failed = new FailedState(new IOException());
        holder.updateState(failed);
        holder.updateState(new ValueState("c", 9));
        assertSame(failed, holder.currentState());
    }

    @Test
    public void updateStateFailsOnUnsetAndUnknownStates() {
        try {
            // An update while the state is still unset is reported as an internal bug. A
            // StoreState subclass the code does not know hits Kotlin's exhaustive when and throws
            // NoWhenBranchMatchedException.
            new TaggedHandler(0, new StateFlow(new UnsetState(0))).updateState(new ValueState("a", 1));
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().startsWith("This is a bug in DataStore"));
        }
        try {
            new TaggedHandler(0, new StateFlow(new StoreState(0) { })).updateState(new ValueState("a", 1));
            fail();
        } catch (NoWhenBranchMatchedException expected) {
        }
    }

    @Test
    public void activeCheckIsFalseOnlyForAFailedState() {
        // ActiveCheck returns false only for FailedState; value and unset states both count as
        // active.
        assertEquals(true, new ActiveCheck(2, null).invoke(new ValueState("a", 1), null));
        assertEquals(true, new ActiveCheck(2, null).invoke(new UnsetState(0), null));
        assertEquals(false, new ActiveCheck(2, null).invoke(new FailedState(new IOException()), null));
    }

    @Test
    public void updateWritesTheFileAndANestedUpdateOfTheSameStoreFails() throws Exception {
        // The file's directory does not exist yet, so writing it must also create the directory.
        File file = new File(folder.getRoot(), "dir/store.bin");
        DataStoreImpl store = store(file);
        // Each successful update appends "+1", so the stored string counts the writes that
        // succeeded.
        Function2 append = (value, continuation) -> value + "+1";
        assertEquals("empty+1", run((scope, frame) -> store.update(new UpdateLambda(append, null, 0), false, (Continuation) frame)));
        // The inner update runs inside the outer transform, on the same store and in the same
        // coroutine.
        Function2 nested = (value, frame) -> store.update(new UpdateLambda(append, null, 0), false, (Continuation) frame);
        try {
            run((scope, frame) -> store.update(new UpdateLambda(nested, null, 0), false, (Continuation) frame));
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().startsWith("Calling updateData inside updateData"));
        }
        // The failed update left the lock free and the value as it was.
        assertEquals("empty+1+1", run((scope, frame) -> store.update(new UpdateLambda(append, null, 0), false, (Continuation) frame)));
        store.close();
        DataStoreImpl reopened = store(file);
        // After flushState, the new store's state holds "empty+1+1": both successful updates
        // reached the file, and the failed nested one left nothing behind.
        DataStoreImpl.flushState(reopened, false, null);
        assertEquals("empty+1+1", ((ValueState) reopened.stateHolder.currentState()).value);
    }

    @Test
    public void nestedGuardWalksTheParentChain() throws Exception {
        DataStoreImpl outer = store(new File(folder.getRoot(), "a"));
        DataStoreImpl inner = store(new File(folder.getRoot(), "b"));
        // Each ScopedDataStoreContext links to a parent, so inner sits over outer.
        ScopedDataStoreContext chain = new ScopedDataStoreContext(new ScopedDataStoreContext(null, outer), inner);
        // Looking up DataStoreKey inside runBlocking returns the innermost element of the chain.
        Object found = BuildersKt.runBlocking(chain, (scope, continuation) ->
                ((Continuation) continuation).getContext().get(DataStoreKey.INSTANCE));
        assertSame(chain, found);
        // A store not in the chain passes, while outer, reached through the parent link, is
        // refused.
        chain.updateNested(store(new File(folder.getRoot(), "c")));
        try {
            chain.updateNested(outer);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void mappingFunctionPrintsEntriesAndPicksJobs() {
        // MappingFunction(2) prints an entry as two spaces, the key name, " = " and the value.
        // Byte arrays print their elements as signed numbers.
        assertEquals("  count = 3", new MappingFunction(2).invoke(new AbstractMap.SimpleEntry<>(PreferencesKeys.intKey("count"), 3)));
        assertEquals("  raw = [1, -2]", new MappingFunction(2).invoke(
                new AbstractMap.SimpleEntry<>(PreferencesKeys.byteArrayKey("raw"), new byte[]{1, -2})));
        // MappingFunction(3) returns null for an element that is not a job and returns a
        // JobElement itself.
        assertEquals(null, new MappingFunction(3).invoke(new ScopedDataStoreContext(null, null)));
        // A minimal JobElement: only its type matters to the mapping.
        JobElement job = new JobElement() {
            public CoroutineKey getKey() { return null; }
            public CoroutineElement get(CoroutineKey key) { return null; }
            public CoroutineContext minusKey(CoroutineKey key) { return this; }
            public Object fold(Object initial, Function2 operation) { return initial; }
            public CoroutineContext plus(CoroutineContext context) { return this; }
        };
        assertSame(job, new MappingFunction(3).invoke(job));
    }

    @Test
    public void nonClosingStreamLeavesItsStreamOpen() throws Exception {
        File file = folder.newFile();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // Closing the wrapper must leave the underlying stream open, so the third byte is
            // still written and the file ends with 3 bytes.
            NonClosingFileOutputStream wrapper = new NonClosingFileOutputStream(stream);
            wrapper.write(new byte[]{1, 2});
            wrapper.close();
            stream.write(3);
        }
        assertEquals(3, Files.readAllBytes(file.toPath()).length);
    }
}
