/*
 * Pairs a File with an atomic closed flag; close only sets the flag and does nothing to the file
 * itself.
 */
package app.datastore;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class ClosableFile implements Releasable {
    public final File file;
    public final AtomicBoolean closed;

    public ClosableFile(File file) {
        this.file = file;
        this.closed = new AtomicBoolean(false);
    }

    @Override
    public final void close() {
        this.closed.set(true);
    }
}
