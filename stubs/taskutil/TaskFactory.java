// Stand-in for Play services' Tasks helpers.
package taskutil;

import tasks.PendingTask;
import tasks.TaskSource;

public final class TaskFactory {
    private TaskFactory() { }

    public static PendingTask failed(Exception exception) {
        TaskSource source = new TaskSource();
        source.setException(exception);
        return source.task;
    }
}
