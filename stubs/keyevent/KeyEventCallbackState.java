// Stand-in for Flutter's per-event key handling state: how many handlers are still to answer,
// whether any took the event, and where an untaken event goes back to.
package keyevent;

public final class KeyEventCallbackState {
    public final Object event;
    public final Object receiver;
    public int pendingCount;
    public boolean handled;

    public KeyEventCallbackState(Object event, Object receiver, int pendingCount) {
        this.event = event;
        this.receiver = receiver;
        this.pendingCount = pendingCount;
    }
}
