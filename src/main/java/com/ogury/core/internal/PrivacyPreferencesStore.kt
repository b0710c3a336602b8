/*
 * Names the legacy SharedPreferences file and the DataStore it is migrated into, with the Boolean
 * key that marks the migration as done.
 */
package com.ogury.core.internal

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey

internal class PrivacyPreferencesStore(
    val context: Context,
    val name: String,
    val dataStore: DataStore<Preferences>
) {
    val key = booleanPreferencesKey("migration_completed")
}
