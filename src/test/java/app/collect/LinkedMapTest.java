/*
 * Tests of LinkedMap as a doubly linked chain of Node entries: head, tail, size and each node's
 * next and previous are linked by hand, so each test starts from a known chain. Lookups and
 * removals are checked against the links, the size and toString. Iterators are also checked while
 * nodes are removed under them.
 */
package app.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.junit.Test;

public class LinkedMapTest {
    /** Links key/value pairs into a fresh map, head first. */
    private static LinkedMap map(Object... keysAndValues) {
        LinkedMap map = new LinkedMap();
        // Arguments are read in pairs, so an odd-length list throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Node node = new Node(keysAndValues[i], keysAndValues[i + 1]);
            // An empty map takes the node as head; otherwise the node is linked after the old tail
            // in both directions.
            if (map.tail == null) map.head = node;
            else { map.tail.next = node; node.previous = map.tail; }
            map.tail = node;
            map.size++;
        }
        return map;
    }

    private static List<Object> rest(Iterator iterator) {
        List<Object> keys = new ArrayList<>();
        while (iterator.hasNext()) keys.add(((Node) iterator.next()).key);
        return keys;
    }

    @Test
    public void findAndRemoveRelinkTheChain() {
        LinkedMap map = map("a", 1, "b", 2, "c", 3);
        assertEquals(2, map.findEntry("b").value);
        assertNull(map.findEntry("z"));
        assertNull(map.remove("z"));
        assertEquals(3, map.size);

        Node b = map.findEntry("b");
        assertEquals(2, map.remove("b"));
        // A removed node has both of its links cleared, not only its neighbours relinked.
        assertNull(b.next);
        assertNull(b.previous);
        assertEquals(3, map.remove("c"));
        assertEquals(1, map.remove("a"));
        assertNull(map.head);
        assertNull(map.tail);
        assertEquals(0, map.size);
        assertEquals("[]", map.toString());
    }

    @Test
    public void liveIteratorsGoOnPastRemovedNodes() {
        LinkedMap map = map("a", 1, "b", 2, "c", 3, "d", 4);
        // skipsNext has already returned a, while stopsEarly has returned nothing yet.
        Iterator skipsNext = map.iterator();
        skipsNext.next();
        Iterator stopsEarly = map.iterator();
        map.remove("b");
        map.remove("d");
        // After b and d are removed, skipsNext yields only c and stopsEarly yields a then c, so
        // live iterators follow the relinked chain.
        assertEquals(List.of("c"), rest(skipsNext));
        assertEquals(List.of("a", "c"), rest(stopsEarly));
        assertEquals("[a=1, c=3]", map.toString());

        Iterator atLast = map.iterator();
        atLast.next();
        map.remove("c");
        // Removing c, the only node after a, leaves an iterator positioned at a with nothing more
        // to return.
        assertFalse(atLast.hasNext());
    }

    @Test
    public void equalsAndHashCodeCompareNodeByNode() {
        LinkedMap map = map("a", 1, "b", null);
        assertEquals(map("a", 1, "b", null), map);
        assertEquals(map("a", 1, "b", null).hashCode(), map.hashCode());
        assertNotEquals(map("a", 1, "b", 2), map);
        // Equal entries in a different order compare unequal, so equality walks both chains pair
        // by pair.
        assertNotEquals(map("b", null, "a", 1), map);
        assertNotEquals(map("a", 1), map);
        // An empty map hashes to 0.
        assertEquals(0, new LinkedMap().hashCode());
        assertEquals("[a=1, b=null]", map.toString());
    }
}
