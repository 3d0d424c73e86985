/*
 * Keeps entries in a doubly linked list of Node objects with head and tail pointers, and finds
 * keys by a linear scan on equals. Every iterator handed out is registered as a weak key in
 * iterators, and remove tells each live one about the node before unlinking it. equals, hashCode
 * and toString all walk the list through iterator(), so each call registers one more listener.
 */
package app.collect;

import java.util.Iterator;
import java.util.WeakHashMap;

public class LinkedMap implements Iterable {
    public Node head;
    public Node tail;
    /**
     * Weak keys let iterators that are no longer referenced drop out without any unregister step;
     * iterator() stores FALSE as every value.
     */
    public final WeakHashMap<ModificationListener, Boolean> iterators;
    public int size;

    public LinkedMap() {
        this.iterators = new WeakHashMap<>();
        this.size = 0;
    }

    /**
     * Returns the first node whose key equals key, or null for an empty list or no match. With
     * duplicate keys, later nodes are never reached.
     */
    public Node findEntry(Object key) {
        Node entry = head;
        while (entry != null && !entry.key.equals(key)) {
            entry = entry.next;
        }
        return entry;
    }

    public Object remove(Object key) {
        var entry = findEntry(key);
        if (entry == null) return null;
        // Listeners are told before unlinking, so each one still sees the node with its previous
        // and next links intact.
        --size;
        if (!iterators.isEmpty()) {
            for (ModificationListener listener : iterators.keySet()) {
                listener.onRemoved(entry);
            }
        }
        var prev = entry.previous;
        var next = entry.next;
        // A null previous link means entry was the head, and a null next link means it was the
        // tail; removing the only node leaves both null.
        if (prev != null) {
            prev.next = next;
        } else {
            head = next;
        }
        if (next != null) {
            next.previous = prev;
        } else {
            tail = prev;
        }
        entry.next = null;
        entry.previous = null;
        return entry.value;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof LinkedMap that)) return false;
        // Different sizes rule out equality at once. Equal sizes still need the walk in order, so
        // the same elements in another order compare unequal.
        if (size != that.size) return false;
        var thisIterator = iterator();
        var thatIterator = that.iterator();
        while (thisIterator.hasNext() && thatIterator.hasNext()) {
            var e1 = thisIterator.next();
            var e2 = thatIterator.next();
            if ((e1 == null && e2 != null) || (e1 != null && !e1.equals(e2))) return false;
        }
        return !thisIterator.hasNext() && !thatIterator.hasNext();
    }

    @Override
    public final int hashCode() {
        // Summing element hashes ignores order, although equals does not; an empty map hashes to
        // 0.
        int hash = 0;
        var iterator = iterator();
        while (iterator.hasNext()) hash += iterator.next().hashCode();
        return hash;
    }

    @Override
    public final Iterator iterator() {
        var iterator = new LinkedIterator(head, tail, 0);
        iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    @Override
    public final String toString() {
        // Gives "[a, b]" for two elements and "[]" when empty; the separator is added only when
        // another element follows.
        var builder = new StringBuilder("[");
        var iterator = iterator();
        while (iterator.hasNext()) {
            final Object entry = iterator.next();
            builder.append(entry.toString());
            if (iterator.hasNext()) builder.append(", ");
        }
        builder.append("]");
        return builder.toString();
    }
}
