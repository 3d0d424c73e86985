package app.flow.internal;

import kotlin.coroutines.Continuation;

/**
 * A collector that completes with the values it is given (frame CompletionContinuation).
 */
public final class CompletionSource implements FlowCollector {
    /** Its body comes with issue #7. */
    @Override
    public Object emit(Object value, Continuation continuation) {
        throw new UnsupportedOperationException("CompletionSource.emit comes with issue #7");
    }
}
