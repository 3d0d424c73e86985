// Stand-in for Play services' Task: completes once with a result or an exception and tells its
// listeners on the main thread.
package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class PendingTask {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private final List<CompleteListener> listeners = new ArrayList<>();
    public boolean complete;
    public Object result;
    public Exception exception;

    public PendingTask addCompleteListener(CompleteListener listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        main.post(() -> listener.onComplete(this));
        return this;
    }

    synchronized boolean finish(Object result, Exception exception) {
        if (complete) {
            return false;
        }
        complete = true;
        this.result = result;
        this.exception = exception;
        for (CompleteListener listener : listeners) {
            main.post(() -> listener.onComplete(this));
        }
        listeners.clear();
        return true;
    }
}
