// Stand-in for Flutter's DartMessenger: the engine-side binary messenger.
package dart;

import common.BackgroundQueue;
import java.nio.ByteBuffer;
import messaging.MessageHandler;
import messaging.QueueOptions;
import messaging.ReplyCallback;

public interface EngineMessenger {
    BackgroundQueue makeBackgroundTaskQueue(QueueOptions options);

    void send(String channel, ByteBuffer message, ReplyCallback callback);

    void setMessageHandler(String channel, MessageHandler handler, BackgroundQueue taskQueue);
}
