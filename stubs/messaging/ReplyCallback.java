// Stand-in for Flutter's BinaryMessenger.BinaryReply.
package messaging;

import java.nio.ByteBuffer;

public interface ReplyCallback {
    /** reply is null when the handler has no answer. */
    void reply(ByteBuffer reply);
}
