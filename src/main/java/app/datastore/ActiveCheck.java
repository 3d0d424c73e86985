/*
 * Coroutine body that takes a StoreState and returns a boxed Boolean: true unless the state is a
 * FailedState. invoke builds a fresh instance through create, which copies the state into it, and
 * runs it at once. invokeSuspend never suspends.
 */
package app.datastore;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class ActiveCheck extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object state;

    @Override
    public final Object invoke(Object object, Object continuation) {
        return ((ActiveCheck) create((StoreState) object, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object state, Continuation completion) {
        ActiveCheck copy = new ActiveCheck(2, completion);
        copy.state = state;
        return copy;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failed resume value is rethrown here, before the state is read.
        kotlin.ResultKt.throwOnFailure(result);
        StoreState state = (StoreState) this.state;
        return !(state instanceof FailedState);
    }

    public ActiveCheck(int arity, Continuation completion) {
        super(arity, completion);
    }
}
