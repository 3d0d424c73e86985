// Stand-in for the bundled coroutine frame base: kotlin-stdlib's ContinuationImpl, which runs
// invokeSuspend on each resume and completes the caller.
package coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public abstract class ContinuationBase extends ContinuationImpl {
    protected ContinuationBase(Continuation<Object> completion) {
        super(completion);
    }
}
