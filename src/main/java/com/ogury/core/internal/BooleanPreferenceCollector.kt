/*
 * Maps each Preferences snapshot to the Boolean under the store's key, emitting false when that
 * key has no value.
 */
package com.ogury.core.internal

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

internal class BooleanPreferenceCollector(
    private val downstream: FlowCollector<Boolean>,
    private val store: PrivacyPreferencesStore
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        downstream.emit(value[store.key] ?: false)
    }
}
