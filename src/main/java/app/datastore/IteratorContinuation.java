/*
 * Saved frame for IterationTask.iterate that keeps an Iterator and its Serializable source across
 * suspension. invokeSuspend records the resume value, sets the sign bit of label and calls iterate
 * again with null arguments and this continuation.
 */
package app.datastore;

import java.io.Serializable;
import java.util.Iterator;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.Continuation;
import tasks.IterationTask;

public final class IteratorContinuation extends ContinuationImpl {
    public Iterator iterator;
    public Serializable source;
    public Object result;
    public int label;

    public IteratorContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return IterationTask.iterate(null, null, this);
    }
}
