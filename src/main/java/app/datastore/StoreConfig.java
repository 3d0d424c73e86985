/*
 * Immutable bundle of an update action, a CompletableDeferred, a seed StoreState and a
 * CoroutineContext. The getClass call rejects a null context, and an action that is not a
 * SuspendLambda fails the cast with ClassCastException.
 */
package app.datastore;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CompletableDeferred;

public final class StoreConfig {
    public final CompletableDeferred serializer;
    public final SuspendLambda action;
    public final StoreState defaultValue;
    public final CoroutineContext scope;

    public StoreConfig(Function2 action, CompletableDeferred serializer, StoreState seed, CoroutineContext context) {
        context.getClass();
        this.action = (SuspendLambda) action;
        this.serializer = serializer;
        this.defaultValue = seed;
        this.scope = context;
    }
}
