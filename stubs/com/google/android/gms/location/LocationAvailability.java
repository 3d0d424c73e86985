// Stand-in for Play services' LocationAvailability: h is the availability code (1000 and up: none).
package com.google.android.gms.location;

public final class LocationAvailability {
    public final int h;

    public LocationAvailability(int h) {
        this.h = h;
    }
}
