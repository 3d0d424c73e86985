// Stand-in for Play services' status callback binder that completes a task.
package location;

import android.os.Binder;
import tasks.TaskSource;

public final class StatusCallbackStub extends Binder {
    public final int kind;
    public final TaskSource completion;

    public StatusCallbackStub(int kind, TaskSource completion) {
        this.kind = kind;
        this.completion = completion;
    }
}
