// Stand-in for the bundled holder of a flow operator's channel (frame ThrottleContinuation).
package holders;

import kotlin.coroutines.Continuation;

public final class ChannelHolder {
    /** Its body comes with issue #7. */
    public Object receive(Object collector, Continuation continuation) {
        throw new UnsupportedOperationException("ChannelHolder.receive comes with issue #7");
    }
}
