/*
 * Holds the state of ScopeOwner.run between suspensions. A FlowBuffer, the downstream collector
 * and an attempts counter survive each suspension, and invokeSuspend re-enters run with null and
 * this frame after saving the result.
 */
package app.flow.internal;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import flowinternal.FlowBuffer;
import scopes.ScopeOwner;

public final class RetryContinuation extends ContinuationImpl {

    public final ScopeOwner retryPolicy;
    public Object resultValue;
    public FlowBuffer retryState;
    public FlowCollector retryCollector;
    public int attempts;
    public int labelBits;

    public RetryContinuation(ScopeOwner scopeOwner, Continuation continuation) {
        super(continuation);
        this.retryPolicy = scopeOwner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.resultValue = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return this.retryPolicy.run(null, this);
    }
}
