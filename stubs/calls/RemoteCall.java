// Stand-in for Play services' RemoteCall, under the name TaggedHandler gives it.
package calls;

import remote.RemoteInvocation;

public interface RemoteCall extends RemoteInvocation {
}
