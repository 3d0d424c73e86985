// Stand-in for Flutter's renderer: keeps the listeners waiting for Flutter UI to be displayed.
package io.flutter.embedding.engine.renderer;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FlutterRenderer {
    public final Set<FlutterUiDisplayListener> displayListeners = new CopyOnWriteArraySet<>();

    public void addIsDisplayingFlutterUiListener(FlutterUiDisplayListener listener) {
        // The listener is only stored here; Flutter's renderer also notifies it at once if Flutter
        // UI is already displayed.
        displayListeners.add(listener);
    }

    public void removeIsDisplayingFlutterUiListener(FlutterUiDisplayListener listener) {
        displayListeners.remove(listener);
    }
}
