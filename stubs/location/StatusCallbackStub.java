// Stand-in for Play services' status callback binder that completes a task.
package location;

import android.os.Binder;
import tasks.TaskCompletion;

public final class StatusCallbackStub extends Binder {
    public final int kind;
    public final TaskCompletion completion;

    public StatusCallbackStub(int kind, TaskCompletion completion) {
        this.kind = kind;
        this.completion = completion;
    }
}
