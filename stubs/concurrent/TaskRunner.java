// Stand-in for the bundled executor singleton: runs each task on the calling thread.
package concurrent;

import java.util.concurrent.Executor;

public final class TaskRunner implements Executor {
    public static final TaskRunner INSTANCE = new TaskRunner();

    private TaskRunner() { }

    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
