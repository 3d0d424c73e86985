// Stand-in for androidx.collection's ArrayMap, which the push data is collected in; a HashMap
// does its work here.
package maps;

import java.util.HashMap;

public final class ArrayBundle extends HashMap<String, String> {
    public ArrayBundle(int capacity) {
        super(capacity);
    }
}
