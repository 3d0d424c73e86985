// Stand-in for Play services' availability check, read from the package manager.
package playservices;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PlayServicesAvailability {
    public static final PlayServicesAvailability shared = new PlayServicesAvailability();
    /** The lowest Play services version the app's libraries accept. */
    public static final int minVersion = 1;

    /** 0 when installed, enabled and recent enough; 1 missing, 2 too old, 3 disabled. */
    public int statusCode(Context context, int minimumVersion) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
        if (info.applicationInfo != null && !info.applicationInfo.enabled) {
            return 3;
        }
        // Play services also verifies the package signature, giving 9 when it is invalid; this
        // check never does.
        return info.getLongVersionCode() < minimumVersion ? 2 : 0;
    }
}
