/*
 * A doubly linked map entry. Equality and hash use only key and value, never the neighbours, so
 * two entries in different chains can be equal.
 */
package app.collect;

import java.util.Objects;

/** One link of a LinkedMap chain: a non-null key, its value and both neighbours. */
public final class Node {
    public final Object key;
    public final Object value;
    public Node next;
    public Node previous;

    public Node(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Node that)) return false;
        return key.equals(that.key) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        // XOR of the key and value hashes; a null value counts as 0.
        return key.hashCode() ^ Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
