// Stand-in for Flutter's MethodChannel (kinds 20 and 21, as the bundled code makes it), which is
// also the bundled channel DataStore reads from (read, readNext).
package channels;

import java.nio.ByteBuffer;

import common.BackgroundQueue;
import dart.EngineMessenger;
import handlers.CallHandler;
import kotlin.Pair;
import kotlin.coroutines.Continuation;
import messaging.MethodCodec;
import messaging.ReplyCallback;

public final class MultiChannel {
    /** How a handler answers a call. */
    public interface Reply {
        void success(Object result);

        void error(String code, String message, Object details);

        void notImplemented();
    }

    public final EngineMessenger messenger;
    public final String name;
    public final MethodCodec codec;
    public final BackgroundQueue taskQueue;
    public final int kind;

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
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            Pair<String, Object> call = codec.decodeMethodCall(message);
            handler.onMethodCall(call.getFirst(), call.getSecond(), new Reply() {
                @Override
                public void success(Object result) {
                    reply.reply(codec.encodeSuccessEnvelope(result));
                }

                @Override
                public void error(String code, String message, Object details) {
                    reply.reply(codec.encodeErrorEnvelope(code, message, details));
                }

                @Override
                public void notImplemented() {
                    reply.reply((ByteBuffer) null);
                }
            });
        }, taskQueue);
    }

    /** Its body comes with issue #7 (frame: app.datastore.ReadContinuation). */
    public Object read(Continuation continuation) {
        throw new UnsupportedOperationException("MultiChannel.read comes with issue #7");
    }

    /** Its body comes with issue #7 (frame: app.datastore.SecondaryContinuation). */
    public Object readNext(Continuation continuation) {
        throw new UnsupportedOperationException("MultiChannel.readNext comes with issue #7");
    }
}
