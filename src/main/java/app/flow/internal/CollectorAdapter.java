/*
 * Turns one FlowCollector into three behaviours chosen by kind: keep the first value and abort,
 * flush a DataStoreImpl on each value unless it is failed, or hand each value to a ConsumerAction.
 */
package app.flow.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import consumers.ConsumerAction;
import app.datastore.DataStoreImpl;
import app.datastore.FailedState;
import kotlinx.coroutines.flow.internal.AbortFlowException;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Ref;

public final class CollectorAdapter implements FlowCollector {

    public final int kind;
    public final Object target;

    public CollectorAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        switch (this.kind) {
            case 0:
                Ref.ObjectRef holder = (Ref.ObjectRef) this.target;
                holder.element = obj;
                // emit never returns normally for this kind. The value stays in holder.element,
                // and the AbortFlowException carries this adapter.
                throw new AbortFlowException(this);

            case 1:
                DataStoreImpl store = (DataStoreImpl) this.target;
                if (!(store.stateHolder.currentState() instanceof FailedState)) {
                    Object flushState = DataStoreImpl.flushState(store, true, continuation);
                    // Only a suspension marker is passed up, and any other flush result is
                    // replaced by Unit.
                    return flushState == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? flushState : Unit.INSTANCE;
                }
                return Unit.INSTANCE;

            // Any kind other than 0 or 1 lands here, so target must then be a ConsumerAction.
            default:
                ConsumerAction consumerAction = (ConsumerAction) this.target;
                consumerAction.accept(obj);
                return Unit.INSTANCE;
        }
    }
}
