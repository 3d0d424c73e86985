/*
 * Frame for ChannelProducer.produce that keeps the producer, a FlowState and a label. After saving
 * the result, invokeSuspend re-enters produce with null and this frame.
 */
package app.flow.internal;

import channels.FlowState;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ChannelContinuation extends ContinuationImpl {

    public final ChannelProducer producer;
    public FlowState channelState;
    public Object resultValue;
    public int labelBits;

    public ChannelContinuation(ChannelProducer channelProducer, ContinuationImpl continuation) {
        super(continuation);
        this.producer = channelProducer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.resultValue = obj;
        // Only bit 31 is set, and the lower label bits stay as they were.
        this.labelBits |= Integer.MIN_VALUE;
        return this.producer.produce(null, this);
    }
}
