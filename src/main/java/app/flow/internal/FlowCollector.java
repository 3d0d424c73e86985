package app.flow.internal;

import kotlin.coroutines.Continuation;

/**
 * Generic interface for a flow collector.
 */
public interface FlowCollector {
    /**
     * Returns the suspended marker when delivery suspends, otherwise the finished result.
     */
    Object emit(Object value, Continuation continuation);
}
