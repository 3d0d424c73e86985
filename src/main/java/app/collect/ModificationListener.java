/*
 * Callback contract for nodes about to be unlinked from a chain.
 */
package app.collect;

/** Told of a node's removal while the node is still linked to its neighbours. */
public interface ModificationListener {
    void onRemoved(Node node);
}
