// Stand-in for Play services' context wrappers (Wrappers / PackageManagerWrapper): holds the app context.
package wrapper;

import android.content.Context;

public final class AppContextHolder {
    public final Context context;

    public AppContextHolder(Context context) {
        this.context = context;
    }

    public static AppContextHolder from(Context context) {
        Context app = context.getApplicationContext();
        return new AppContextHolder(app != null ? app : context);
    }
}
