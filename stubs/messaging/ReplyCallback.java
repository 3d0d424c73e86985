// Stand-in for Flutter's BinaryMessenger.BinaryReply.
package messaging;

public interface ReplyCallback {
}
