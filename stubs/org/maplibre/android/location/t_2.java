// Stand-in for MapLibre's location component: keeps the last location and camera mode given it.
package org.maplibre.android.location;

import android.location.Location;

public class t_2 {
    public final CameraController k = new CameraController();
    public final MapHolder a = new MapHolder();
    public Location lastLocation;

    public void p(Location location, boolean fromLastLocation) {
        lastLocation = location;
    }

    public static final class CameraController {
        public Object position;
        public boolean tracking;

        public void h(Object position, boolean tracking) {
            this.position = position;
            this.tracking = tracking;
        }
    }

    public static final class MapHolder {
        public final Transform d = new Transform();
    }

    public static final class Transform {
        public Object position;

        public Object d() {
            return position;
        }
    }
}
