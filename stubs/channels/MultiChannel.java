// Stand-in for Flutter's MethodChannel (kinds 20 and 21, as the bundled code makes it), which can
// also be read from: read and readNext wait for the other side's next call on it.
package channels;

import java.nio.ByteBuffer;

import app.datastore.ReadContinuation;
import app.datastore.SecondaryContinuation;
import common.BackgroundQueue;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import dart.EngineMessenger;
import handlers.CallHandler;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;
import messaging.MethodCodec;
import messaging.ReplyCallback;

public final class MultiChannel {
    /** How a handler answers a call. */
    public interface Reply {
        /**
         * There is no error method, unlike Flutter's MethodChannel.Result, so a handler here can
         * only answer with success or notImplemented.
         */
        void success(Object result);

        void notImplemented();
    }

    public final EngineMessenger messenger;
    public final String name;
    public final MethodCodec codec;
    public final BackgroundQueue taskQueue;
    public final int kind;
    /** Held by readNext while it reads. */
    public final Mutex readers = MutexKt.Mutex(false);

    public MultiChannel(EngineMessenger messenger, String name, MethodCodec codec, BackgroundQueue taskQueue, int kind) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        this.taskQueue = taskQueue;
        this.kind = kind;
    }

    /** Calls method on the Dart side; callback, when not null, gets the encoded answer. */
    public void invokeMethod(String method, Object arguments, ReplyCallback callback) {
        messenger.send(name, codec.encodeMethodCall(method, arguments), callback);
    }

    /** handler gets the calls the Dart side makes on this channel; null stops them. */
    public void setHandler(CallHandler handler) {
        // An exception thrown by the handler is not caught here, so no error envelope is sent
        // back. Flutter's MethodChannel instead catches such a failure and replies with an error.
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            Pair<String, Object> call = codec.decodeMethodCall(message);
            handler.onMethodCall(call.getFirst(), call.getSecond(), new Reply() {
                @Override
                public void success(Object result) {
                    reply.reply(codec.encodeSuccessEnvelope(result));
                }

                @Override
                public void notImplemented() {
                    reply.reply((ByteBuffer) null);
                }
            });
        }, taskQueue);
    }

    /**
     * The next call the other side makes on this channel, as (method, arguments): it waits for the
     * call, takes the channel's handler for it and answers it with an empty success.
     */
    public Object read(Continuation continuation) {
        ReadContinuation frame;
        if (continuation instanceof ReadContinuation && (((ReadContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (ReadContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new ReadContinuation(this, (ContinuationImpl) continuation);
        }
        switch (frame.label) {
            case 0: {
                ResultKt.throwOnFailure(frame.result);
                frame.label = 1;
                CancellableContinuationImpl waiter = new CancellableContinuationImpl(IntrinsicsKt.intercepted(frame), 1);
                waiter.initCancellability();
                messenger.setMessageHandler(name, (message, reply) -> {
                    messenger.setMessageHandler(name, null, taskQueue);
                    Pair<String, Object> call = codec.decodeMethodCall(message);
                    reply.reply(codec.encodeSuccessEnvelope(null));
                    waiter.resumeWith(call);
                }, taskQueue);
                return waiter.getResult();
            }
            case 1:
                ResultKt.throwOnFailure(frame.result);
                return frame.result;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
    }

    /** read, one reader at a time: a reader waits under readers until the one before it has its call. */
    public Object readNext(Continuation continuation) {
        SecondaryContinuation frame;
        if (continuation instanceof SecondaryContinuation && (((SecondaryContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (SecondaryContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new SecondaryContinuation(this, (ContinuationImpl) continuation);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        Object result = frame.result;
        switch (frame.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                frame.cached = readers;
                frame.label = 1;
                if (frame.cached.lock(null, frame) == suspended) return suspended;
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            case 2:
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        try {
            if (frame.label == 1) {
                frame.label = 2;
                result = frame.outer.read(frame);
                if (result == suspended) return suspended;
            } else {
                ResultKt.throwOnFailure(result);
            }
            return result;
        } finally {
            if (result != suspended) frame.cached.unlock(null);
        }
    }
}
