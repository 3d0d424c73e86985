// Stand-in for a Play services client: gives the service it is bound to.
package remote;

public interface RemoteClient {
    Object getService();
}
