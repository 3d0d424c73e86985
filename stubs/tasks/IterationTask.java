// Stand-in for the bundled helper DataStore runs its migrations' clean-ups with: each clean-up runs,
// even after one failed, and the failures come out together at the end.
package tasks;

import app.datastore.IteratorContinuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

public final class IterationTask {
    private IterationTask() { }

    /**
     * Runs each clean-up in items (a suspend function of no arguments) in turn. failure, when not
     * null, is one that came before them. The first failure is thrown once all ran, each later one
     * suppressed in it; the frame's source holds it meanwhile.
     */
    public static Object iterate(Object items, Object failure, Continuation continuation) {
        IteratorContinuation frame;
        if (continuation instanceof IteratorContinuation && (((IteratorContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (IteratorContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new IteratorContinuation(continuation);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (frame.label) {
            case 0: {
                ResultKt.throwOnFailure(frame.result);
                frame.iterator = ((Iterable) items).iterator();
                Ref.ObjectRef held = new Ref.ObjectRef();
                held.element = failure;
                frame.source = held;
                break;
            }
            case 1:
                try {
                    ResultKt.throwOnFailure(frame.result);
                } catch (Throwable error) {
                    keep(frame, error);
                }
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        while (frame.iterator.hasNext()) {
            frame.label = 1;
            try {
                if (((Function1) frame.iterator.next()).invoke(frame) == suspended) return suspended;
            } catch (Throwable error) {
                keep(frame, error);
            }
        }
        Throwable first = (Throwable) ((Ref.ObjectRef) frame.source).element;
        if (first != null) throw rethrow(first);
        return Unit.INSTANCE;
    }

    private static void keep(IteratorContinuation frame, Throwable error) {
        Ref.ObjectRef held = (Ref.ObjectRef) frame.source;
        if (held.element == null) held.element = error;
        else ((Throwable) held.element).addSuppressed(error);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable capture) throws T {
        throw (T) capture;
    }
}
