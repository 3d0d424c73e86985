/*
 * ClosableFile subtype that adds nothing to the inherited File and closed flag.
 */
package app.datastore;

import java.io.File;

public final class FileStore extends ClosableFile {
    public FileStore(File file) {
        super(file);
    }
}
