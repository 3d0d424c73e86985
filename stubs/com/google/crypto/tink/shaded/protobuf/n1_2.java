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

    /** element.minusKey(key), as kotlin's Element does it. */
    public static kotlin.coroutines.CoroutineContext z(context.CoroutineElement element, context.CoroutineKey key) {
        return kotlin.coroutines.CoroutineContext.Element.DefaultImpls.minusKey(element, key);
    }

    /** element + other, as kotlin's Element does it. */
    public static kotlin.coroutines.CoroutineContext D(context.CoroutineElement element, kotlin.coroutines.CoroutineContext other) {
        return kotlin.coroutines.CoroutineContext.Element.DefaultImpls.plus(element, other);
    }

    /** element[key], as kotlin's Element does it. */
    public static context.CoroutineElement t(context.CoroutineElement element, context.CoroutineKey key) {
        return kotlin.coroutines.CoroutineContext.Element.DefaultImpls.get(element, key);
    }
}
