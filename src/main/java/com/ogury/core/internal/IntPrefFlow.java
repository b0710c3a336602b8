/*
 * Wraps an upstream flow so that every collection is routed through an IntPrefCollector carrying
 * this flow's key. Returns the suspension marker on suspension, and Unit otherwise.
 */
package com.ogury.core.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class IntPrefFlow implements Flow {
    public final String key;
    public final Flow upstream;

    public IntPrefFlow(Flow flow, String key) {
        this.upstream = flow;
        this.key = key;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        // The key is fixed at construction and passed to each per-call collector.
        Object result = this.upstream.collect(new IntPrefCollector(flowCollector, this.key), continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
