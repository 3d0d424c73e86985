package app.flow.internal;

import kotlin.coroutines.Continuation;

/**
 * A flow whose values a block sends into a channel (frame ChannelContinuation).
 */
public final class ChannelProducer {
    /** Its body comes with issue #7. */
    public Object produce(Object scope, Continuation continuation) {
        throw new UnsupportedOperationException("ChannelProducer.produce comes with issue #7");
    }
}
