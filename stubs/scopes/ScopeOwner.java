// Stand-in for the bundled flow operator owner that buffers and retries (frames BufferContinuation
// and RetryContinuation).
package scopes;

import kotlin.coroutines.Continuation;

public final class ScopeOwner {
    /** Its body comes with issue #7. */
    public Object run(Object collector, Continuation continuation) {
        throw new UnsupportedOperationException("ScopeOwner.run comes with issue #7");
    }
}
