// Stand-in for the collector a flow's collect frame keeps and releases when collect ends.
package flowinternal;

public interface FlowBuffer {
    void releaseIntercepted();
}
