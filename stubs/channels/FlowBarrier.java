// Stand-in for kotlinx's ChannelIterator as FlowOps.collectSnapshot keeps it: hasNext waits for the
// channel's next element.
package channels;

import kotlinx.coroutines.channels.ChannelIterator;

public final class FlowBarrier {
    public final ChannelIterator<Object> iterator;

    public FlowBarrier(ChannelIterator<Object> iterator) {
        this.iterator = iterator;
    }
}
