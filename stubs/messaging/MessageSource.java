// Stand-in for Flutter's BinaryMessenger as the keyboard channel is given it.
package messaging;

import dart.EngineMessenger;

public interface MessageSource extends EngineMessenger {
}
