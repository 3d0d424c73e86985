// Stand-in for the bundled Kotlin empty-map holder.
package collections;

import java.util.Collections;
import java.util.Map;

public final class EmptyMapHolder {
    public static final Map<Object, Object> EMPTY = Collections.emptyMap();

    private EmptyMapHolder() { }
}
