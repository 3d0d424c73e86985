// Stand-in for the bundled flow that hands values to its collector one at a time
// (frame SerializedContinuation).
package serial;

import kotlin.coroutines.Continuation;

public final class SerialDispatcher {
    /** Its body comes with issue #7. */
    public Object collect(Object collector, Continuation continuation) {
        throw new UnsupportedOperationException("SerialDispatcher.collect comes with issue #7");
    }
}
