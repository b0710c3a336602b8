/*
 * Receives whole Preferences snapshots and forwards, for each one, only the Boolean stored under
 * the given key to the downstream collector.
 */
package com.ogury.core.internal

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

class BooleanPrefCollector(
    private val downstream: FlowCollector<Boolean>,
    private val key: String
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        val booleanKey = booleanPreferencesKey(key)
        // A missing key is forwarded as false.
        downstream.emit(value[booleanKey] ?: false)
    }

}
