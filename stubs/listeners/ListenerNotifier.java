// Stand-in for Play services' ListenerHolder.Notifier.
package listeners;

public interface ListenerNotifier {
    void notifyListener(Object listener);
}
