// Stand-in for the geolocator plugin's fused-location callback: its context and reporting client.
package common;

import android.content.Context;
import errors.ErrorCallback;

public final class FusedLocationCallback {
    public final Context context;
    public final Client client;

    public FusedLocationCallback(Context context, Client client) {
        this.context = context;
        this.client = client;
    }

    public static final class Client {
        public ErrorCallback errorCallback;
    }
}
