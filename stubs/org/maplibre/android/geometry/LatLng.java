// Stand-in for MapLibre's LatLng.
package org.maplibre.android.geometry;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // No range check here, unlike MapLibre's LatLng, which throws on a NaN latitude or one
        // outside -90 to 90.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
