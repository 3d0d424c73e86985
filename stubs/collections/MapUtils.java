// Stand-in for the bundled Kotlin map helpers, handing on to kotlin-stdlib.
package collections;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import pairs.ValuePair;

public final class MapUtils {
    private MapUtils() { }

    public static int mapCapacity(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    /** The pairs as a map, in their order; a later key wins. */
    public static Map<Object, Object> toMap(List<ValuePair> pairs) {
        List<Pair<Object, Object>> list = new ArrayList<>(pairs.size());
        for (ValuePair pair : pairs) {
            list.add(new Pair<>(pair.first, pair.second));
        }
        return MapsKt.toMap(list);
    }
}
