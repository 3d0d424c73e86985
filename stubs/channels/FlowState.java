// Stand-in for kotlinx's ProducerScope as a channel producer keeps it: the scope it sends into.
package channels;

import kotlinx.coroutines.channels.ProducerScope;

public final class FlowState {
    public final ProducerScope<Object> scope;

    public FlowState(ProducerScope<Object> scope) {
        this.scope = scope;
    }
}
