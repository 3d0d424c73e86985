// Stand-in for androidx.datastore's preferences update lambda: runs the caller's suspend transform
// on the store's current value and gives back what the transform returns.
package preferences;

import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class UpdateLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function2 block;
    public final int kind;
    private Object current;
    private int label;

    public UpdateLambda(Function2 block, Continuation completion, int kind) {
        super(2, completion);
        this.block = block;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object current, Object continuation) {
        return ((UpdateLambda) create(current, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Continuation create(Object current, Continuation completion) {
        UpdateLambda copy = new UpdateLambda(block, completion, kind);
        copy.current = current;
        return copy;
    }

    @Override
    public Object invokeSuspend(Object result) {
        switch (label) {
            case 0:
                ResultKt.throwOnFailure(result);
                label = 1;
                // Returns the suspended marker as it is when the transform suspends.
                return block.invoke(current, this);
            case 1:
                ResultKt.throwOnFailure(result);
                return result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }
}
