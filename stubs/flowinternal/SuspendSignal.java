// Stand-in for kotlinx's AbortFlowException: thrown by a collector to end a collection early; owner
// tells which collector threw it.
package flowinternal;

import java.util.concurrent.CancellationException;

public final class SuspendSignal extends CancellationException {
    public final Object owner;

    public SuspendSignal(Object owner) {
        super("Flow was aborted, no more elements needed");
        this.owner = owner;
    }
}
