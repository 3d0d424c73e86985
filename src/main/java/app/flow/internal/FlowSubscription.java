/*
 * Exposes a SharedFlowOwner as a FlowSource and Disposable. collect forwards the collector and
 * continuation to the owner unchanged, so its result, including a suspension marker, comes back as
 * is.
 */
package app.flow.internal;

import kotlin.coroutines.Continuation;

import flowinternal.Disposable;
import jobs.JobHandle;

public final class FlowSubscription implements FlowSource, Disposable {

    public final SharedFlowOwner source;

    private final JobHandle job;

    public FlowSubscription(SharedFlowOwner sharedFlowOwner) {
        this.source = sharedFlowOwner;
        this.job = null;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        return this.source.collect(collector, continuation);
    }
}
