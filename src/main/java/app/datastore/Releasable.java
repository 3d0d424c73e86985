/*
 * One-method contract for objects that hand back a resource they hold.
 */
package app.datastore;

public interface Releasable {
    void close();
}
