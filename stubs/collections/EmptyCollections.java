// Stand-in for the bundled Kotlin empty-set holder.
package collections;

import java.util.Collections;
import java.util.Set;

public final class EmptyCollections {
    public static final Set<String> EMPTY_SET = Collections.emptySet();

    private EmptyCollections() { }
}
