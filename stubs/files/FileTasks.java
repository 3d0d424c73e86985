// Stand-in for the bundled file helper DataStore writes through: runs a block on a file and
// deletes the file when the block fails, so no half-written scratch file stays behind.
package files;

import java.io.File;

import app.datastore.FileContinuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class FileTasks {
    private FileTasks() { }

    public static Object process(Object file, Object block, Continuation continuation) {
        FileContinuation frame;
        if (continuation instanceof FileContinuation && (((FileContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (FileContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new FileContinuation(continuation);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        Object result = frame.result;
        try {
            switch (frame.label) {
                case 0:
                    ResultKt.throwOnFailure(result);
                    frame.file = (File) file;
                    File parent = frame.file.getParentFile();
                    if (parent != null) parent.mkdirs();
                    frame.label = 1;
                    result = ((Function2) block).invoke(frame.file, frame);
                    if (result == suspended) return suspended;
                    return result;
                case 1:
                    ResultKt.throwOnFailure(result);
                    return result;
                default:
                    throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
        } catch (Throwable error) {
            if (frame.file != null) frame.file.delete();
            throw error;
        }
    }
}
