/*
 * Writes one Int under a string key in the privacy DataStore. Each save() builds a new
 * PrivacyDataStoreProvider, so the legacy migration in its init block runs on every call.
 */
package com.ogury.core.internal

import android.content.Context

import androidx.datastore.preferences.core.edit

internal class SaveIntPreferenceAction(
    private val context: Context,
    private val key: String,
    private val value: Int
) {
    suspend fun save() {
        val provider = PrivacyDataStoreProvider(context)
        // The blank-key check comes after the provider is built, so migration has already run even
        // when the key is rejected.
        if (key.isBlank()) {
            throw IllegalArgumentException("Key cannot be blank")
        }
        // Because value is an Int, it always matches SetPreferenceValueAction's Int branch and is
        // written with an int key.
        provider.getDataStore().edit(SetPreferenceValueAction(value, key))
    }
}
