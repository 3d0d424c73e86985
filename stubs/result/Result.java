// Stand-in for kotlin.Result's static members, which Java cannot call by their JVM names
// (constructor-impl, exceptionOrNull-impl, ...): a success is the value itself, a failure is a
// Failure holding the throwable.
package result;

public final class Result {
    private Result() { }

    public static final class Failure implements java.io.Serializable {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }
    }

    public static Object constructor_impl(Object value) {
        return value;
    }

    public static Throwable exceptionOrNull_impl(Object result) {
        return result instanceof Failure ? ((Failure) result).exception : null;
    }

    public static boolean isFailure_impl(Object result) {
        return result instanceof Failure;
    }

    public static boolean isSuccess_impl(Object result) {
        return !(result instanceof Failure);
    }
}
