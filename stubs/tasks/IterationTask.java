// Stand-in for the bundled helper DataStore runs its migrations' clean-ups with.
package tasks;

import kotlin.coroutines.Continuation;

public final class IterationTask {
    private IterationTask() { }

    /** Its body comes with issue #7 (frame: app.datastore.IteratorContinuation). */
    public static Object iterate(Object items, Object action, Continuation continuation) {
        throw new UnsupportedOperationException("IterationTask.iterate comes with issue #7");
    }
}
