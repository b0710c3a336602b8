/*
 * Wraps an upstream flow so that every collection runs through a BooleanPrefCollector built with this
 * flow's key. Returns the coroutine suspension marker when upstream suspends, and Unit otherwise.
 */
package com.ogury.core.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class BooleanPrefFlow implements Flow {
    public final Flow upstream;
    public final String key;

    public BooleanPrefFlow(Flow flow, String key) {
        this.upstream = flow;
        this.key = key;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        Object result = this.upstream.collect(new BooleanPrefCollector(flowCollector, this.key), continuation);
        // A completed upstream result is reported as Unit, so upstream's own return value is
        // hidden.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
