/*
 * The edit transform that writes one value under a key of the value's type.
 */
package com.ogury.core.internal

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * PrivacyMigrationAction runs this once per legacy entry inside its edit block; the typed key
 * comes from the value's runtime class, so "gdpr" holding true becomes a Boolean key.
 */
internal class SetPreferenceValueAction(
    private val value: Any,
    private val key: String
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        // Any other type throws; the migration filters to Boolean, Int and String first, so a
        // legacy Long is skipped and never reaches the throw.
        when (value) {
            is Boolean -> preferences[booleanPreferencesKey(key)] = value
            is String -> preferences[stringPreferencesKey(key)] = value
            is Int -> preferences[intPreferencesKey(key)] = value
            else -> throw IllegalArgumentException("Unsupported data type")
        }
    }
}
