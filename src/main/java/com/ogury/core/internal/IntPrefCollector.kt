/*
 * Receives Preferences snapshots and forwards the Int stored under the given key downstream, one
 * value per snapshot.
 */
package com.ogury.core.internal

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

class IntPrefCollector(
    private val downstream: FlowCollector<Int>,
    private val key: String
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        val intKey = intPreferencesKey(key)
        // A missing key is forwarded as -1.
        downstream.emit(value[intKey] ?: -1)
    }
}
