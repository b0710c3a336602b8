/*
 * Maps each upstream Preferences snapshot to the entries stored in it.
 */
package com.ogury.core.internal

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class MappingCollector(
    private val downstream: FlowCollector<Map<Preferences.Key<*>, Any>>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        downstream.emit(value.asMap())
    }
}
