// Stand-in for a Play services service proxy: the remote binder and its interface descriptor.
package remote;

import android.os.IBinder;

public final class RemoteService {
    public final IBinder remote;
    public final String descriptor;

    public RemoteService(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }
}
