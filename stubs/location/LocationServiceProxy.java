// Stand-in for Play services' location manager service proxy.
package location;

import android.os.IBinder;
import binder.BinderProxyBase;

public class LocationServiceProxy extends BinderProxyBase {
    public LocationServiceProxy(IBinder remote) {
        super(remote, "location.LocationService");
    }
}
