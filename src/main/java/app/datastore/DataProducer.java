/*
 * Contract for running a two-argument update action as a coroutine and exposing the values as a
 * FlowSource.
 */
package app.datastore;

import app.flow.internal.FlowSource;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public interface DataProducer {
    Object produce(Function2 action, SuspendLambda continuation);
    FlowSource flow();
}
