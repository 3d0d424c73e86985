// Stand-in for Flutter's BinaryMessenger.TaskQueue.
package common;

public interface BackgroundQueue {
}
