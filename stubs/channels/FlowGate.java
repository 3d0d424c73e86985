// Stand-in for kotlinx's ReceiveChannel as FlowOps.collectSnapshot keeps it: the channel it drains.
package channels;

import kotlinx.coroutines.channels.ReceiveChannel;

public final class FlowGate {
    public final ReceiveChannel<Object> channel;

    public FlowGate(ReceiveChannel<Object> channel) {
        this.channel = channel;
    }
}
