/*
 * Iterates the nodes of a doubly linked chain in either direction. As a ModificationListener, it
 * moves its next and last pointers when a node is removed, so the walk carries on over the nodes
 * still linked.
 */
package app.collect;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks a chain from head to tail (kind 0) or from tail to head (any other kind). When the node
 * it would return next, or its last node, is removed, it moves past it, so it goes on over the
 * nodes still linked.
 */
public final class LinkedIterator implements Iterator<Node>, ModificationListener {
    public final int kind;
    public Node next;
    public Node last;

    public LinkedIterator(Node head, Node tail, int kind) {
        this.kind = kind;
        this.next = kind == 0 ? head : tail;
        this.last = kind == 0 ? tail : head;
    }

    @Override
    public boolean hasNext() {
        return next != null;
    }

    @Override
    public Node next() {
        Node node = next;
        if (node == null) throw new NoSuchElementException();
        next = after(node);
        return node;
    }

    @Override
    public void onRemoved(Node node) {
        // When the only node left to visit is removed, the walk ends and both pointers are
        // cleared.
        if (node == last && node == next) {
            next = null;
            last = null;
        }
        // The neighbours are still readable here because the listener is told before the node is
        // unlinked.
        if (node == last) last = kind == 0 ? node.previous : node.next;
        if (node == next) next = after(node);
    }

    private Node after(Node node) {
        // last marks the end of the walk, so nothing past it is returned even if the chain goes
        // on.
        if (node == last) return null;
        return kind == 0 ? node.next : node.previous;
    }
}
