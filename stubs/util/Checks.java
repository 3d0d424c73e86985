// Stand-in for the bundled Kotlin precondition helpers.
package util;

public final class Checks {
    private Checks() { }

    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }
}
