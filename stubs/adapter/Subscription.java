// Stand-in for androidx.window's consumer subscription: dispose() removes the registered listener.
package adapter;

import java.lang.reflect.Method;

public final class Subscription {
    private final Method removeMethod;
    private final Object target;
    private final Object listener;

    public Subscription(Method removeMethod, Object target, Object listener) {
        this.removeMethod = removeMethod;
        this.target = target;
        this.listener = listener;
    }

    public void dispose() {
        try {
            removeMethod.invoke(target, listener);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
