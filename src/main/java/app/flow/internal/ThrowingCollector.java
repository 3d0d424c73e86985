package app.flow.internal;

import kotlin.coroutines.Continuation;

/**
 * Collector that throws an error immediately.
 */
public final class ThrowingCollector implements FlowCollector {

    /**
     * Thrown as-is on every emission.
     */
    public final Throwable error;

    public ThrowingCollector(Throwable th) {
        this.error = th;
    }

    @Override
    public final Object emit(Object obj, Continuation continuation) {
        // Rethrows even checked throwables. Nothing is ever emitted normally.
        throw sneakyThrow(this.error);
    }

    // Throws any Throwable without having to declare it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
