/*
 * Wraps an upstream flow so that each collection runs through a PreferenceKeyCollector bound to
 * one preferences key. Returns the suspension marker when upstream suspends, and Unit otherwise.
 */
package com.ogury.core.internal;

import androidx.datastore.preferences.core.Preferences;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

public final class PreferenceKeyFlow implements Flow {
    public final Preferences.Key key;
    public final Flow upstream;

    public PreferenceKeyFlow(Flow flow, Preferences.Key key) {
        this.upstream = flow;
        this.key = key;
    }

    @Override
    public final Object collect(FlowCollector flowCollector, Continuation continuation) {
        // The key is fixed at construction and shared by every collector this flow creates.
        Object result = this.upstream.collect(new PreferenceKeyCollector(flowCollector, this.key), continuation);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
