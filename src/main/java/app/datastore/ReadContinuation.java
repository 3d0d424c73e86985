/*
 * Saved frame for MultiChannel.read. On resume it stores the result, sets the sign bit of label
 * and calls read again with itself.
 */
package app.datastore;

import channels.MultiChannel;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ReadContinuation extends ContinuationImpl {
    public final MultiChannel outer;
    public Object result;
    public int label;

    public ReadContinuation(MultiChannel outer, ContinuationImpl completion) {
        super(completion);
        this.outer = outer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.outer.read(this);
    }
}
