// Stand-in for Firebase's RemoteMessage: the push's extras, and its data map once built.
package messaging;

import android.os.BaseBundle;

import java.util.Map;

public final class RemoteMessage {
    public final BaseBundle bundle;
    /**
     * Null until assigned, unlike Firebase, whose getData builds the map from the bundle.
     */
    public Map<String, String> data;

    public RemoteMessage(BaseBundle bundle) {
        this.bundle = bundle;
    }
}
