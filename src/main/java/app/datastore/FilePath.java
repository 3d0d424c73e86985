/*
 * A plain holder with identity equality, since it overrides nothing.
 */
package app.datastore;

/**
 * A store file's canonical absolute path.
 */
public final class FilePath {
    public final String path;

    public FilePath(String path) {
        this.path = path;
    }
}
