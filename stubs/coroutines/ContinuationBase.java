// Stand-in for the bundled coroutine frame base: kotlin-stdlib's ContinuationImpl, which runs
// invokeSuspend on each resume and completes the caller. It is the flow frames' name for
// BaseContinuation, so a flow frame may complete a DataStore frame.
package coroutines;

import kotlin.coroutines.Continuation;

public abstract class ContinuationBase extends BaseContinuation {
    protected ContinuationBase(Continuation<Object> completion) {
        super(completion);
    }
}
