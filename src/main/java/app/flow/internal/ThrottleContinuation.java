/*
 * Frame for ChannelHolder.receive that keeps the last value and a count across suspensions.
 * invokeSuspend saves the resumed result, sets the top label bit and calls receive on the holder
 * with null and this frame.
 */
package app.flow.internal;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import holders.ChannelHolder;

public final class ThrottleContinuation extends ContinuationImpl {

    public final ChannelHolder throttler;
    public Object resultValue;
    public Object lastValue;
    public int count;
    public int labelBits;

    public ThrottleContinuation(ChannelHolder channelHolder, Continuation continuation) {
        super(continuation);
        this.throttler = channelHolder;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.resultValue = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return this.throttler.receive(null, this);
    }
}
