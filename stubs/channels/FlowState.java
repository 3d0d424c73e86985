// Stand-in for kotlinx's ProducerScope a channel producer sends into.
package channels;

import kotlinx.coroutines.channels.ProducerScope;

public interface FlowState extends ProducerScope<Object> {
}
