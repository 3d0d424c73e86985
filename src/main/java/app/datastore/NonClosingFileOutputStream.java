/*
 * OutputStream that forwards writes and flush to a FileOutputStream but ignores close. The wrapped
 * stream stays open after code closes this wrapper, so whoever holds it must close it separately.
 */
package app.datastore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class NonClosingFileOutputStream extends OutputStream {
    public final FileOutputStream stream;

    public NonClosingFileOutputStream(FileOutputStream stream) {
        this.stream = stream;
    }

    @Override
    public final void close() {
    }

    @Override
    public final void flush() throws IOException {
        this.stream.flush();
    }

    @Override
    public final void write(byte[] input) throws IOException {
        input.getClass();
        this.stream.write(input);
    }

    @Override
    public final void write(int n) throws IOException {
        this.stream.write(n);
    }

    @Override
    public final void write(byte[] input, int off, int len) {
        try {
            input.getClass();
            this.stream.write(input, off, len);
        } catch (Throwable error) {
            // This overload declares no IOException, so rethrow passes one through undeclared and
            // unwrapped.
            throw rethrow(error);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
        throw (T) error;
    }
}
