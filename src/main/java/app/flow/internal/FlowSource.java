package app.flow.internal;

import kotlin.coroutines.Continuation;

/**
 * Generic interface for a flow source that can be collected.
 */
public interface FlowSource {
    /**
     * Returns the suspended marker when collection suspends, otherwise the finished result.
     */
    Object collect(FlowCollector collector, Continuation continuation);
}
