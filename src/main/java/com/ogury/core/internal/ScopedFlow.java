/*
 * Wraps an upstream flow so that every collection is routed through an IntPrefCollector carrying
 * this flow's scope string. Returns the suspension marker on suspension, and Unit otherwise.
 */
package com.ogury.core.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class ScopedFlow implements Flow {
    public final String scope;
    public final Flow upstream;

    public ScopedFlow(Flow flow, String str) {
        this.upstream = flow;
        this.scope = str;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        // The scope is fixed at construction and passed to each per-call collector.
        Object result = this.upstream.collect(new IntPrefCollector(flowCollector, this.scope), continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
