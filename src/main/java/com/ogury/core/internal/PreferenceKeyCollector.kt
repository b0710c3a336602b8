/*
 * Maps each upstream Preferences snapshot to the value under one key, emitting null when the key
 * is absent.
 */
package com.ogury.core.internal

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

/**
 * Downstream FlowCollector that emits the value associated to a given preference key.
 */
internal class PreferenceKeyCollector(
    private val downstream: FlowCollector<Any?>,
    private val key: Preferences.Key<*>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        downstream.emit(value[key])
    }
}
