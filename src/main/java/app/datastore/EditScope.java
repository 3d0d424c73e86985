/*
 * Carries one update through its steps: await the cached state, run the transform on its value,
 * write the result if it changed, and put the written state in the cache. On suspension, the step
 * label is kept in EditContinuation so the switch resumes at that step. When nothing suspends,
 * fall-through carries each result straight to the next step.
 */
package app.datastore;

import java.util.Objects;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * The body of one update, run by DataStoreImpl.update under its write lock: edit hands the current
 * value to transform and writes the result when it differs. Returns the value the store holds
 * afterwards.
 */
public final class EditScope extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DataStoreImpl store;
    public final Function2 transform;
    private int label;

    public EditScope(DataStoreImpl store, Function2 transform, Continuation completion) {
        super(2, completion);
        this.store = store;
        this.transform = transform;
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        // Each invocation runs on a fresh copy made by create, so the instance given to
        // withContext is never advanced itself.
        return ((EditScope) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Continuation create(Object scope, Continuation completion) {
        return new EditScope(store, transform, completion);
    }

    @Override
    public Object invokeSuspend(Object result) {
        switch (label) {
            case 0:
                ResultKt.throwOnFailure(result);
                label = 1;
                // edit returns either the final value or the suspension marker, and that return
                // value is handed back to withContext.
                return edit(null, this);
            case 1:
                ResultKt.throwOnFailure(result);
                return result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }

    public Object edit(Object unused, Continuation continuation) {
        EditContinuation frame;
        if (continuation instanceof EditContinuation && (((EditContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (EditContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new EditContinuation(this, (ContinuationImpl) continuation);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        Object result = frame.result;
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                frame.store = store;
                frame.label = 1;
                result = DataStoreImpl.awaitState(frame.store, frame);
                if (result == suspended) return suspended;
                // fall through
            case 1: {
                ResultKt.throwOnFailure(result);
                StoreState state = (StoreState) result;
                // Both failure kinds abort the update before transform runs, so nothing is
                // written.
                if (state instanceof ResettableState) throw rethrow(((ResettableState) state).failure);
                if (state instanceof FailedState) throw rethrow(((FailedState) state).failure);
                frame.holder = state;
                // The snapshot is kept so the transform's result can be compared with it.
                frame.snapshot = ((ValueState) state).value;
                frame.label = 2;
                result = frame.outer.transform.invoke(frame.snapshot, frame);
                if (result == suspended) return suspended;
            }
                // fall through
            case 2:
                ResultKt.throwOnFailure(result);
                frame.mutation = result;
                // An unchanged value is not written again.
                if (Objects.equals(frame.mutation, frame.snapshot)) return frame.snapshot;
                frame.label = 3;
                // write yields ValueState(4, v+1), which goes into the cache so readers see 4
                // without re-reading the file.
                result = frame.store.storageConnection().write(frame.mutation, frame);
                if (result == suspended) return suspended;
                // fall through
            case 3:
                ResultKt.throwOnFailure(result);
                frame.store.stateHolder.updateState((StoreState) result);
                // Returns the written value itself, not its state.
                return frame.mutation;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable capture) throws T {
        throw (T) capture;
    }
}
