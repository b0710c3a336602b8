/*
 * Receives Preferences snapshots and forwards the String stored under the given key downstream,
 * one per snapshot.
 */
package com.ogury.core.internal

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

class StringPrefCollector(
    private val downstream: FlowCollector<String?>,
    private val key: String
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        val stringKey = stringPreferencesKey(key)
        // A missing key passes through as null.
        downstream.emit(value[stringKey])
    }
}
