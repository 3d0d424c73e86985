// Stand-in for a bundled grab bag of Kotlin collection and coroutine-context helpers.
package com.google.crypto.tink.shaded.protobuf;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class n1_2 {
    private n1_2() { }

    /** setOf(elements): keeps the order given. */
    public static Set<String> M(String[] elements) {
        return new LinkedHashSet<>(Arrays.asList(elements));
    }
}
