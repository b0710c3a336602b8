/*
 * Copies the Boolean, Int and String values of the legacy SharedPreferences into the DataStore
 * once, then marks the migration as done under the store's key.
 */
package com.ogury.core.internal

import android.content.Context

import androidx.datastore.preferences.core.edit

import java.io.File

import kotlinx.coroutines.flow.first

internal class PrivacyMigrationAction(private val store: PrivacyPreferencesStore) {

    suspend operator fun invoke() {
        // Once the key is true, later legacy values are not imported.
        if (ConverterFlow(store.dataStore.data, store).first() as Boolean) {
            return
        }
        val legacy = store.context.getSharedPreferences(store.name, Context.MODE_PRIVATE).all
        store.dataStore.edit { preferences ->
            for ((key, value) in legacy) {
                if (value is Boolean || value is Int || value is String) {
                    SetPreferenceValueAction(value, key)(preferences)
                }
            }
            preferences[store.key] = true
        }
    }
}

// Empties the cached instance first, so a later read of the name finds nothing either.
internal fun deleteLegacySharedPreferences(context: Context, name: String) {
    context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit()
    File(context.applicationInfo.dataDir, "shared_prefs/$name.xml").delete()
}
