/*
 * Wraps an upstream flow so that each collection passes through a StringPrefCollector holding this
 * flow's label. Yields the suspension marker if upstream suspends, and Unit otherwise.
 */
package com.ogury.core.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class LabeledFlow implements Flow {
    public final String label;
    public final Flow upstream;

    public LabeledFlow(Flow flow, String str) {
        this.upstream = flow;
        this.label = str;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        // A new collector wrapper is created for each collect call, so separate collections share
        // no collector instance.
        Object result = this.upstream.collect(new StringPrefCollector(flowCollector, this.label), continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
