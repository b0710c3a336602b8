/*
 * Writes one Boolean under the key by editing the data store with a SetPreferenceValueAction.
 */
package com.ogury.core.internal

import android.content.Context
import androidx.datastore.preferences.core.edit

class SaveBooleanPrefLambda(
    private val context: Context,
    private val key: String,
    private val value: Boolean
) {

    suspend operator fun invoke() {
        val provider = PrivacyDataStoreProvider(context)
        // Empty or whitespace-only keys are rejected before the data store is fetched, so nothing
        // is written.
        if (key.isBlank()) {
            throw IllegalArgumentException("Key cannot be blank")
        }
        val dataStore = provider.getDataStore()
        dataStore.edit(SetPreferenceValueAction(value, key))
    }
}
