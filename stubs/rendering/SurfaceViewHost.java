// Stand-in for Flutter's surface view: its view, the renderer it tracks and its display listener.
package rendering;

import android.view.View;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener;

public final class SurfaceViewHost {
    public final View view;
    public final FlutterUiDisplayListener displayListener;
    public FlutterRenderer renderer;

    public SurfaceViewHost(View view, FlutterUiDisplayListener displayListener) {
        this.view = view;
        this.displayListener = displayListener;
    }
}
