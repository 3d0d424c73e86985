/*
 * Owns the file side of a store. read deserializes the whole value, and process runs a block
 * inside a closable scope on the file. write serializes into a scratch file, syncs it, renames it
 * over the file and bumps the version. The update mutex and the version counter are shared with
 * DataStoreImpl, which tags its cached states with version(). Each suspending method keeps its
 * progress in its own continuation frame, so a resumed call continues from the saved label.
 */
package app.datastore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import files.FileTasks;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;
import providers.ValueProvider;

/**
 * The open connection to one store file, made by StoreInitializer kind 0 once the file is claimed.
 * Values are kept in Java serialized form. A write goes to a scratch file first and then replaces
 * the file, so a reader sees the old value or the new one, never half of one. close() gives the
 * claim on the file back.
 */
public final class ActiveStore implements Releasable {
    public final File file;
    public final FilePath path;
    public final ValueProvider source;
    /** Held by an update from reading the value to writing its result. */
    public final Mutex storage = MutexKt.Mutex(false);
    /** Raised by each write. */
    private final AtomicInteger version = new AtomicInteger();

    public ActiveStore(File file, FilePath path, ValueProvider source) {
        this.file = file;
        this.path = path;
        this.source = source;
    }

    public int version() {
        return version.get();
    }

    /** The stored value, or fallback when the file does not exist yet. */
    public Object read(Object fallback) throws IOException, ClassNotFoundException {
        // A missing file is not an error: a store that was never written reads as fallback.
        if (!file.exists()) return fallback;
        // The file holds one serialized object; a class that cannot be loaded surfaces as
        // ClassNotFoundException to the caller.
        try (ObjectInputStream input = new ObjectInputStream(new FileInputStream(file))) {
            return input.readObject();
        }
    }

    /**
     * Runs block with a read scope on the file and closes the scope when block ends, whether it
     * returns or throws.
     */
    public Object process(Object block, Continuation continuation) {
        ProcessContinuation frame;
        // A set sign bit marks a frame being resumed: the bit is cleared and the saved label says
        // where to continue. Any other continuation gets a new frame wrapping it.
        if (continuation instanceof ProcessContinuation && (((ProcessContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (ProcessContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new ProcessContinuation(this, (ContinuationImpl) continuation);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        Object result = frame.result;
        try {
            switch (frame.label) {
                case 0:
                    ResultKt.throwOnFailure(result);
                    // The scope is made before block runs and kept in the frame, so both the catch
                    // and the normal end can close it.
                    frame.file = new ClosableFile(file);
                    frame.label = 1;
                    result = ((Function2) block).invoke(frame.file, frame);
                    // If block suspends, the scope stays open until the frame resumes at label 1
                    // and this method finishes.
                    if (result == suspended) return suspended;
                    break;
                case 1:
                    ResultKt.throwOnFailure(result);
                    break;
                default:
                    throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
            }
        } catch (Throwable error) {
            // frame.file is null only when the failure came before the scope was made.
            if (frame.file != null) frame.file.close();
            throw error;
        }
        frame.done = true;
        frame.file.close();
        return result;
    }

    /**
     * Writes value into a scratch file beside the file, then puts it in the file's place. Returns
     * the ValueState of value at the new version.
     */
    public Object write(Object value, Continuation continuation) {
        WriteContinuation frame;
        if (continuation instanceof WriteContinuation && (((WriteContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (WriteContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new WriteContinuation(this, (ContinuationImpl) continuation);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        Object result = frame.result;
        switch (frame.label) {
            case 0: {
                ResultKt.throwOnFailure(result);
                frame.value = value;
                // The scratch file sits beside the target, for example store becomes store.tmp, so
                // the rename stays within the same directory.
                frame.file = new FileStore(new File(file.getPath() + ".tmp"));
                frame.label = 1;
                Function2 writer = (target, ignored) -> {
                    writeTo((File) target, value);
                    return Unit.INSTANCE;
                };
                // FileTasks.process runs writer on the scratch file; if it suspends, this method
                // is re-entered at label 1 and goes on to the rename.
                if (FileTasks.process(frame.file.file, writer, frame) == suspended) return suspended;
                break;
            }
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        frame.file.close();
        // renameTo reports failure only by returning false, so the failure is turned into an
        // IOException thrown unchecked.
        if (!frame.file.file.renameTo(file)) {
            throw rethrow(new IOException("Unable to rename " + frame.file.file + " to " + file));
        }
        // The version rises only after the rename succeeds, for example from 2 to 3, so the new
        // state's version follows the file's contents.
        frame.state = new ValueState(frame.value, version.incrementAndGet());
        return frame.state;
    }

    private static void writeTo(File target, Object value) {
        try (FileOutputStream stream = new FileOutputStream(target)) {
            // The object stream's close must not close the file before it is synced.
            ObjectOutputStream output = new ObjectOutputStream(new NonClosingFileOutputStream(stream));
            output.writeObject(value);
            output.close();
            // sync pushes the bytes to the device before the stream closes, so the data is on disk
            // before write renames the file.
            stream.getFD().sync();
        } catch (IOException error) {
            throw rethrow(error);
        }
    }

    /** Gives the file back, so another store may open it. */
    @Override
    public void close() {
        // The path is removed under the registry's lock, the same lock that guards activePaths.
        synchronized (StoreRegistry.registryLock) {
            StoreRegistry.activePaths.remove(file.getAbsolutePath());
        }
    }

    /**
     * Throws any Throwable without declaring it, through an unchecked cast to a type variable. The
     * return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable capture) throws T {
        throw (T) capture;
    }
}
