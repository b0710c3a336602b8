/*
 * Wraps an upstream flow so that every collection runs through a BooleanPrefCollector built with this
 * flow's tag. Returns the coroutine suspension marker when upstream suspends, and Unit otherwise.
 */
package com.ogury.core.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class TaggedFlow implements Flow {
    public final Flow upstream;
    public final String tag;

    public TaggedFlow(Flow flow, String str) {
        this.upstream = flow;
        this.tag = str;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        Object result = this.upstream.collect(new BooleanPrefCollector(flowCollector, this.tag), continuation);
        // A completed upstream result is reported as Unit, so upstream's own return value is
        // hidden.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
