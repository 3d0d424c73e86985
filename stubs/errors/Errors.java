// Stand-in for kotlin's error(message).
package errors;

public final class Errors {
    private Errors() { }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
