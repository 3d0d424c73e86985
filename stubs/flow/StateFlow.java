// Stand-in for kotlinx's MutableStateFlow(value): the bundled state flow, SharedFlowOwner.
package flow;

import app.flow.internal.SharedFlowOwner;

public final class StateFlow extends SharedFlowOwner {
    public StateFlow(Object initial) {
        super(initial);
    }
}
