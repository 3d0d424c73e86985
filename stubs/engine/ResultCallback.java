// Stand-in for MapLibre's LocationEngineCallback success half.
package engine;

import androidx.lifecycle.d0_2;

public interface ResultCallback {
    void onSuccess(d0_2 result);
}
