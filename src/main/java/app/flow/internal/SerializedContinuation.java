/*
 * Keeps SerialDispatcher.collect suspended between values, holding the downstream collector and a
 * Serializable value. invokeSuspend stores the resumed result, sets bit 31 of labelBits and calls
 * collect again with null and this frame.
 */
package app.flow.internal;

import java.io.Serializable;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import serial.SerialDispatcher;

/**
 * Frame for SerialDispatcher.collect; index keeps the position of the value being emitted.
 */
public final class SerializedContinuation extends ContinuationImpl {

    public Object resultValue;
    public int labelBits;
    public final SerialDispatcher serializer;
    public FlowCollector downstream;
    public Serializable serializedValue;
    public int index;

    public SerializedContinuation(SerialDispatcher serialDispatcher, Continuation continuation) {
        super(continuation);
        this.serializer = serialDispatcher;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.resultValue = obj;
        // OR-ing keeps the lower bits, so a label of 3 becomes 0x80000003.
        this.labelBits |= Integer.MIN_VALUE;
        return this.serializer.collect(null, this);
    }
}
