/*
 * Saved frame for FileTasks.process that keeps a File across suspension. On resume it stores the
 * result, sets the sign bit of label and re-enters process with null arguments and itself.
 */
package app.datastore;

import java.io.File;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import files.FileTasks;
import kotlin.coroutines.Continuation;

public final class FileContinuation extends ContinuationImpl {
    public File file;
    public Object result;
    public int label;

    public FileContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return FileTasks.process(null, null, this);
    }

}
