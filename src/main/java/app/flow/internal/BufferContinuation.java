/*
 * Holds the state of ScopeOwner.run while it is suspended. On resume it stores the incoming value
 * and calls run again with this frame as its continuation.
 */
package app.flow.internal;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import holders.ChannelHolder;
import scopes.ScopeOwner;

public final class BufferContinuation extends ContinuationImpl {

    public final ScopeOwner bufferOwner;
    public Object resultValue;
    public ChannelHolder bufferChannel;
    public int labelBits;

    public BufferContinuation(ScopeOwner scopeOwner, Continuation continuation) {
        super(continuation);
        this.bufferOwner = scopeOwner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.resultValue = obj;
        // Setting only the top bit keeps the label's low bits, so 1 becomes 0x80000001.
        this.labelBits |= Integer.MIN_VALUE;
        return this.bufferOwner.run(null, this);
    }
}
