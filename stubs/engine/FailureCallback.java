// Stand-in for MapLibre's LocationEngineCallback failure half.
package engine;

public interface FailureCallback {
    void onFailure(Exception exception);
}
