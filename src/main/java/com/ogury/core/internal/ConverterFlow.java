/*
 * Wraps an upstream flow so that each collection passes through a BooleanPreferenceCollector holding the
 * given PrivacyPreferencesStore. Yields the suspension marker if upstream suspends, and Unit otherwise.
 */
package com.ogury.core.internal;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class ConverterFlow implements Flow {
    public final PrivacyPreferencesStore store;
    public final Flow upstream;

    public ConverterFlow(Flow flow, PrivacyPreferencesStore store) {
        this.upstream = flow;
        this.store = store;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        // All collections share one store instance, while a new collector is made for each
        // call.
        Object result = this.upstream.collect(new BooleanPreferenceCollector(flowCollector, this.store), continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
