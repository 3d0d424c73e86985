// Stand-in for androidx.collection's ArraySet iterator; iterates over a snapshot.
package q;

import java.util.ArrayList;
import java.util.Iterator;

public final class a_2 implements Iterator<Object> {
    private final Iterator<Object> items;

    public a_2(f_2 set) {
        synchronized (set) {
            items = new ArrayList<>(set).iterator();
        }
    }

    @Override
    public boolean hasNext() {
        return items.hasNext();
    }

    /**
     * No remove override, so remove throws, unlike ArraySet's iterator.
     */
    @Override
    public Object next() {
        return items.next();
    }
}
