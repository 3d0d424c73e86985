/*
 * Keeps one value per file, with its cached state in stateHolder. awaitState fills the cache from
 * the file under readLock, once. update serializes writers on a lazily made lock and runs
 * EditScope in a context that marks this store. flow re-reads the file only when the cache has no
 * value and then follows stateHolder. The file connection is claimed on first use and given back
 * by close.
 */
package app.datastore;

import java.io.IOException;
import java.util.concurrent.CancellationException;

import app.flow.internal.FlowSource;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;
import kotlin.jvm.internal.Ref;

/**
 * A store of one value kept in one file. Once read, the value lives in stateHolder: data flows
 * from there and updates go through it. Only one store may have a file open at a time.
 */
public final class DataStoreImpl implements DataProducer {
    public final StoreRegistry registry;
    public final Object defaultValue;
    public final TaggedHandler stateHolder = new TaggedHandler();
    /** Held by awaitState while it reads the file into stateHolder. */
    public final Mutex readLock = MutexKt.Mutex(false);
    /**
     * The first getValue runs StoreInitializer kind 0; kind 1 yields the Mutex that update locks.
     */
    private final Lazy connection = LazyKt.lazy(new StoreInitializer(this, 0));
    private final Lazy writeLock = LazyKt.lazy(new StoreInitializer(this, 1));

    public DataStoreImpl(StoreRegistry registry, Object defaultValue) {
        this.registry = registry;
        this.defaultValue = defaultValue;
    }

    /** Claims the file on first use; fails while another store has it. */
    public ActiveStore storageConnection() {
        return (ActiveStore) connection.getValue();
    }

    /** The file's value, or a ResettableState when it cannot be read. */
    final StoreState readState() {
        ActiveStore store = storageConnection();
        // Taken before the read, so if a write lands during the read, the result carries the older
        // version.
        int version = store.version();
        try {
            return new ValueState(store.read(defaultValue), version);
        } catch (IOException | ClassNotFoundException error) {
            // A failed read is kept as a state rather than thrown, so awaitState callers see it
            // and a later read can replace it.
            return new ResettableState(error, version);
        }
    }

    /**
     * The cached state, after reading the file into the cache when it holds no value yet. Reads
     * happen one at a time under readLock.
     */
    public static Object awaitState(DataStoreImpl store, Continuation continuation) {
        DataStoreContinuation frame;
        if (continuation instanceof DataStoreContinuation && (((DataStoreContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (DataStoreContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new DataStoreContinuation(store, (ContinuationImpl) continuation);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        Object result = frame.result;
        switch (frame.label) {
            case 0: {
                ResultKt.throwOnFailure(result);
                StoreState state = store.stateHolder.currentState();
                // Takes the fast path without the lock when the cache already has a value or the
                // store is closed.
                if (state instanceof ValueState || state instanceof FailedState) return state;
                frame.cached = store.readLock;
                frame.label = 1;
                // If lock suspends, the frame resumes at label 1 and continues in the try below.
                if (frame.cached.lock(null, frame) == suspended) return suspended;
                break;
            }
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            case 2:
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        try {
            // Label 1 means the lock is held and no read has started; label 2 means the read
            // suspended and result is its StoreState.
            if (frame.label == 1) {
                StoreState state = frame.store.stateHolder.currentState();
                // Another reader may have filled the cache while this one waited.
                if (state instanceof ValueState || state instanceof FailedState) return state;
                frame.label = 2;
                DataStoreImpl owner = frame.store;
                Function2 read = (scope, ignored) -> owner.readState();
                // The read runs inside the connection's process scope; if that suspends, this
                // method resumes at label 2.
                result = owner.storageConnection().process(read, frame);
                if (result == suspended) return suspended;
            } else {
                ResultKt.throwOnFailure(result);
            }
            frame.store.stateHolder.updateState((StoreState) result);
            return frame.store.stateHolder.currentState();
        } finally {
            // The lock is released on every exit except a suspension, which keeps it held across
            // the resumption.
            if (result != suspended) frame.cached.unlock(null);
        }
    }

    /**
     * Re-reads the file into the cache; without force only when the cache holds no value yet.
     * The cache keeps what it has unless the read is newer. It never suspends.
     */
    public static Object flushState(DataStoreImpl store, boolean force, Continuation continuation) {
        StoreState state = store.stateHolder.currentState();
        // For example, with force false a cached ValueState is kept, while an InitialState or
        // ResettableState triggers a read.
        if (force || !(state instanceof ValueState)) {
            store.stateHolder.updateState(store.readState());
        }
        return Unit.INSTANCE;
    }

    /**
     * Runs transform on the current value and writes what it returns, one update at a time. The
     * transform runs with this store in its context, so an update of this store from inside it
     * fails. flushFirst re-reads the file before the current value is taken.
     */
    public Object update(Object transform, boolean flushFirst, Continuation continuation) {
        UpdateContinuation frame;
        if (continuation instanceof UpdateContinuation && (((UpdateContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (UpdateContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new UpdateContinuation(this, (ContinuationImpl) continuation);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        Object result = frame.result;
        Mutex lock = (Mutex) writeLock.getValue();
        switch (frame.label) {
            case 0: {
                ResultKt.throwOnFailure(result);
                // A ScopedDataStoreContext in the caller's context means this call runs inside
                // another update's transform, and updateNested is given that store to check.
                ScopedDataStoreContext scope = (ScopedDataStoreContext) frame.getContext().get(DataStoreKey.INSTANCE);
                if (scope != null) scope.updateNested(this);
                // flushState reads synchronously and ignores the continuation, so no resumption
                // point is needed here.
                if (flushFirst) flushState(this, true, frame);
                // The holder keeps the transform while this update waits for the lock, then the lock.
                frame.mutex = new Ref.ObjectRef();
                frame.mutex.element = transform;
                frame.label = 1;
                if (lock.lock(null, frame) == suspended) return suspended;
                break;
            }
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            case 2:
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        try {
            if (frame.label == 1) {
                Object held = frame.mutex.element;
                // Swapping the lock into the holder marks it as taken, so the finally unlocks only
                // once the lock is actually held.
                frame.mutex.element = lock;
                frame.label = 2;
                ScopedDataStoreContext scope = (ScopedDataStoreContext) frame.getContext().get(DataStoreKey.INSTANCE);
                // The new element records this store on top of any outer scope; the nested-update
                // check above reads it.
                result = BuildersKt.withContext(frame.getContext().plus(new ScopedDataStoreContext(scope, this)),
                        new EditScope(this, (Function2) held, null), frame);
                if (result == suspended) return suspended;
            } else {
                ResultKt.throwOnFailure(result);
            }
            return result;
        } finally {
            // A suspension keeps the lock for the resumption at label 2.
            if (result != suspended && frame.mutex.element == lock) {
                ((Mutex) frame.mutex.element).unlock(null);
            }
        }
    }

    /** Ends the store: it holds a FailedState from now on and gives its file back. */
    public void close() {
        // Readers after this see the FailedState and fail with the cancellation.
        stateHolder.updateState(new FailedState(new CancellationException("DataStore is closed")));
        // Only a claimed file is given back; an unused store does not claim the file just to close
        // it.
        if (connection.isInitialized()) storageConnection().close();
    }

    @Override
    public Object produce(Function2 action, SuspendLambda continuation) {
        // Runs the DataProducer action as an update without re-reading the file first.
        return update(action, false, continuation);
    }

    /** The stored values: the current one first, then each one written after it. */
    @Override
    public FlowSource flow() {
        return (collector, continuation) -> {
            // Reads the file only when the cache has no value, so the first item reflects the
            // file.
            flushState(this, false, continuation);
            // CollectorWrapper kind 0 turns the states into plain values for the collector.
            return ((FlowSource) stateHolder.delegate).collect(new CollectorWrapper(collector, 0), continuation);
        };
    }
}
