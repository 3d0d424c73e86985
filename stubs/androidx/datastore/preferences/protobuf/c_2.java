// Stand-in for the bundled Kotlin helper that wraps a throwable as a failed Result.
package androidx.datastore.preferences.protobuf;

import result.Result;

public final class c_2 {
    private c_2() { }

    public static Object c(Throwable th) {
        return new Result.Failure(th);
    }

    /** Joins prefix, the number and suffix into one message. */
    public static String f(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
