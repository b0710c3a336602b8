/*
 * Wraps an upstream flow so that each collection passes through a StringPrefCollector holding this
 * flow's key. Yields the suspension marker if upstream suspends, and Unit otherwise.
 */
package com.ogury.core.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class StringPrefFlow implements Flow {
    public final String key;
    public final Flow upstream;

    public StringPrefFlow(Flow flow, String key) {
        this.upstream = flow;
        this.key = key;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        // A new collector wrapper is created for each collect call, so separate collections share
        // no collector instance.
        Object result = this.upstream.collect(new StringPrefCollector(flowCollector, this.key), continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
