// Stand-in for Play services' wrapped ServiceConnection type, which ConnectionTracker binds untracked.
package common;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class WrappedServiceConnection implements ServiceConnection {
    public final ServiceConnection connection;

    public WrappedServiceConnection(ServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        connection.onServiceConnected(name, service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        connection.onServiceDisconnected(name);
    }
}
