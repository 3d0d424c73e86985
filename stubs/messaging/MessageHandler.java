// Stand-in for Flutter's BinaryMessenger.BinaryMessageHandler.
package messaging;

public interface MessageHandler {
}
