/*
 * Writes one String under the key by passing a SetPreferenceValueAction to the data store's edit
 * call.
 */
package com.ogury.core.internal

import android.content.Context
import androidx.datastore.preferences.core.edit

class SaveStringPrefLambda(
    private val context: Context,
    private val key: String,
    private val value: String
) {

    suspend operator fun invoke() {
        val provider = PrivacyDataStoreProvider(context)
        // An empty or whitespace-only key throws IllegalArgumentException before the store is
        // touched, though the provider is already constructed.
        if (key.isBlank()) {
            throw IllegalArgumentException("Key cannot be blank")
        }
        val dataStore = provider.getDataStore()
        dataStore.edit(SetPreferenceValueAction(value, key))
    }
}
