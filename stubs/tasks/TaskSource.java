// Stand-in for Play services' TaskCompletionSource: the side that completes its task.
package tasks;

public final class TaskSource {
    public final PendingTask task = new PendingTask();

    public void setResult(Object result) {
        if (!task.finish(result, null)) {
            // Play services throws DuplicateTaskCompletionException here, a subclass of
            // IllegalStateException.
            throw new IllegalStateException("Task is already complete");
        }
    }

    public void setException(Exception exception) {
        if (!task.finish(null, exception)) {
            throw new IllegalStateException("Task is already complete");
        }
    }
}
