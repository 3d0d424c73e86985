/*
 * Wraps a sending block as a suspend lambda for kotlinx's produce. invoke makes a copy bound to
 * the producer scope, invokeSuspend starts produce, and produce runs the block and then closes the
 * channel. The copies and the ChannelContinuation frame keep state across suspensions, so a
 * resumed call continues at the recorded label.
 */
package app.flow.internal;

import channels.FlowState;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.channels.ProducerScope;

/**
 * The body of a producer coroutine (kotlinx's produce runs it as its block): block sends the
 * flow's values into the producer's channel, which produce closes once block returns.
 */
public final class ChannelProducer extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Function2 block;
    /**
     * Set only on copies made by create; the instance passed to produce keeps null.
     */
    private Object scope;
    private int label;

    public ChannelProducer(Function2 block, Continuation completion) {
        super(2, completion);
        this.block = block;
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        // Each call works on a fresh copy, so one ChannelProducer can start several producers.
        return ((ChannelProducer) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Continuation create(Object scope, Continuation completion) {
        ChannelProducer copy = new ChannelProducer(block, completion);
        copy.scope = scope;
        return copy;
    }

    @Override
    public Object invokeSuspend(Object result) {
        switch (label) {
            case 0:
                ResultKt.throwOnFailure(result);
                label = 1;
                return produce(scope, this);
            case 1:
                ResultKt.throwOnFailure(result);
                return result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }

    /** Runs block with scope (a ProducerScope), then closes scope's channel. */
    public Object produce(Object scope, Continuation continuation) {
        ChannelContinuation frame;
        // The sign bit of labelBits marks a resumed frame and is cleared before the switch.
        if (continuation instanceof ChannelContinuation && (((ChannelContinuation) continuation).labelBits & Integer.MIN_VALUE) != 0) {
            frame = (ChannelContinuation) continuation;
            frame.labelBits -= Integer.MIN_VALUE;
        } else {
            frame = new ChannelContinuation(this, (ContinuationImpl) continuation);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (frame.labelBits) {
            case 0:
                ResultKt.throwOnFailure(frame.resultValue);
                // The scope is wrapped once and kept in the frame, so the close after a suspension
                // uses the same channel.
                frame.channelState = new FlowState((ProducerScope<Object>) scope);
                frame.labelBits = 1;
                if (block.invoke(frame.channelState.scope, frame) == suspended) return suspended;
                break;
            case 1:
                ResultKt.throwOnFailure(frame.resultValue);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        // Reached only after block returns normally; an exception from block propagates without
        // reaching this close.
        frame.channelState.scope.close(null);
        return Unit.INSTANCE;
    }
}
