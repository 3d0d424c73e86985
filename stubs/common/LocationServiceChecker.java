// Stand-in for the geolocator plugin's location-service check: asks the LocationManager.
package common;

import android.content.Context;
import android.location.LocationManager;

public final class LocationServiceChecker {
    private LocationServiceChecker() { }

    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isLocationEnabled();
    }
}
