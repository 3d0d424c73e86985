// Stand-in for kotlinx's MutableSharedFlow as a snapshot collection keeps it (FlowOps.collectSnapshot,
// whose body and this type's members come with issue #7).
package channels;

public interface FlowBarrier {
}
