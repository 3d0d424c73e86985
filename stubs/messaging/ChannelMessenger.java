// Stand-in for Flutter's BinaryMessenger.
package messaging;

import common.BackgroundQueue;
import java.nio.ByteBuffer;

public interface ChannelMessenger {
    BackgroundQueue makeBackgroundTaskQueue(QueueOptions options);

    void send(String channel, ByteBuffer message);

    void send(String channel, ByteBuffer message, ReplyCallback callback);

    void setMessageHandler(String channel, MessageHandler handler);

    void setMessageHandler(String channel, MessageHandler handler, BackgroundQueue taskQueue);
}
