// Stand-in for the bundled name of kotlin's ContinuationImpl (a suspend function's frame) the DataStore
// frames use: hands on to it.
package coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public abstract class BaseContinuation extends ContinuationImpl {
    public BaseContinuation(Continuation completion) {
        super(completion);
    }
}
