// Stand-in for kotlinx's SafeCollector: passes values on only from the collecting coroutine, until released.
package flowinternal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.FlowCollector;

public final class CheckedCollector implements FlowCollector<Object>, FlowBuffer {
    private final FlowCollector<Object> collector;
    private final Job job;
    private boolean released;

    public CheckedCollector(FlowCollector<Object> collector, CoroutineContext collectContext) {
        this.collector = collector;
        this.job = collectContext.get(Job.Key);
    }

    @Override
    public Object emit(Object value, Continuation<? super Unit> continuation) {
        // Here the Job must match exactly; kotlinx's SafeCollector also accepts emission inside
        // coroutineScope and checks the other context elements.
        if (released || continuation.getContext().get(Job.Key) != job) {
            throw new IllegalStateException("Flow invariant is violated: emission outside the collecting coroutine");
        }
        return collector.emit(value, continuation);
    }

    @Override
    public void releaseIntercepted() {
        released = true;
    }
}
