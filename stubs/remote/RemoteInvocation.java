// Stand-in for Play services' RemoteCall.
package remote;

public interface RemoteInvocation {
    void accept(Object client, Object completion);
}
