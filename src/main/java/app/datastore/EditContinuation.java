/*
 * Saved frame for EditScope.edit, which keeps the mutation, snapshot, store, response reference
 * and holder across suspension points. invokeSuspend stores the resume value, sets the sign bit of
 * label and calls edit again with this continuation.
 */
package app.datastore;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Ref;

public final class EditContinuation extends ContinuationImpl {

    public final EditScope outer;
    public Object mutation;
    public Object snapshot;
    public DataStoreImpl store;
    public Ref.ObjectRef response;
    public Object holder;
    public int label;
    public Object result;

    public EditContinuation(EditScope outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.outer.edit(null, this);
    }
}
