/*
 * Saved frame for MultiChannel.readNext that also keeps a Mutex across suspension. invokeSuspend
 * stores the resume value, sets the sign bit of label and re-enters readNext with this
 * continuation.
 */
package app.datastore;

import channels.MultiChannel;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class SecondaryContinuation extends ContinuationImpl {
    public final MultiChannel outer;
    public Object result;
    public Mutex cached;
    public int label;

    public SecondaryContinuation(MultiChannel outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.outer.readNext(this);
    }
}
