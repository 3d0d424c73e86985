// Stand-in for the bundled holder of a flow operator's channel (frame ThrottleContinuation): its
// receive throttles, taking all that has queued up and giving only the newest of it.
package holders;

import app.flow.internal.ThrottleContinuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.channels.ClosedReceiveChannelException;
import kotlinx.coroutines.channels.ReceiveChannel;

public final class ChannelHolder {
    public final ReceiveChannel<Object> channel;

    public ChannelHolder(ReceiveChannel<Object> channel) {
        this.channel = channel;
    }

    /**
     * The newest value queued in the channel, waiting for one when none is, as a Pair with how
     * many values it stands for. Once the channel is closed: what was taken so far, or fallback
     * standing for none. A channel closed with a failure throws it.
     */
    public Object receive(Object fallback, Continuation continuation) {
        ThrottleContinuation frame;
        if (continuation instanceof ThrottleContinuation && (((ThrottleContinuation) continuation).labelBits & Integer.MIN_VALUE) != 0) {
            frame = (ThrottleContinuation) continuation;
            frame.labelBits -= Integer.MIN_VALUE;
        } else {
            frame = new ThrottleContinuation(this, continuation);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        Object result = frame.resultValue;
        try {
            switch (frame.labelBits) {
                case 0:
                    ResultKt.throwOnFailure(result);
                    frame.lastValue = fallback;
                    frame.count = 0;
                    frame.labelBits = 1;
                    result = channel.receive(frame);
                    if (result == suspended) return suspended;
                    break;
                case 1:
                    ResultKt.throwOnFailure(result);
                    break;
                default:
                    throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
            while (true) {
                frame.lastValue = result;
                frame.count++;
                if (channel.isEmpty()) break;
                result = channel.receive(frame);
                if (result == suspended) return suspended;
            }
        } catch (ClosedReceiveChannelException closed) {
            // Closed without a failure: what was taken stands.
        }
        return new Pair<>(frame.lastValue, frame.count);
    }
}
