// Stand-in for the bundled Kotlin collection helpers, handing on to kotlin-stdlib.
package collections;

import kotlin.collections.CollectionsKt;

public final class ListMembership {
    private ListMembership() { }

    public static boolean contains(Iterable<?> items, Object element) {
        return CollectionsKt.contains((Iterable<Object>) items, element);
    }

    /** joinToString with only the separator given; the mask marks the defaulted arguments. */
    public static String joinToString(Iterable<?> items, CharSequence separator, CharSequence prefix,
                                      CharSequence postfix, Object transform, int mask) {
        return CollectionsKt.joinToString(items, separator, prefix == null ? "" : prefix,
                postfix == null ? "" : postfix, -1, "...", null);
    }
}
