// Stand-in for Flutter's RenderSurface.
package rendering;

import io.flutter.embedding.engine.renderer.FlutterRenderer;

public interface RendererSurface {
    void attachToRenderer(FlutterRenderer renderer);

    void detachFromRenderer();

    void resume();
}
