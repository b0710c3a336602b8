/*
 * Returns the UUID string stored under the key in the UUID DataStore, or generates a random one,
 * saves it and returns it.
 */
package com.ogury.core.internal

import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit

import java.util.UUID

import kotlinx.coroutines.flow.firstOrNull

internal class GetOrCreateUuidAction(
    private val owner: PrivacyContextHolder,
    private val key: String
) {
    suspend fun getOrCreateUuid(): String {
        val prefKey = stringPreferencesKey(key)

        // Only the first snapshot is read; a missing or empty value falls through to generation.
        val data = owner.context.applicationContext.uuidDataStore.data
        (PreferenceKeyFlow(data, prefKey).firstOrNull() as String?)
            ?.takeIf { it.isNotEmpty() }
            ?.let { return it }

        // The suspending edit runs before returning, so the new UUID is persisted by the time the
        // caller receives it. Edits run one at a time, and a UUID another caller saved meanwhile is
        // kept and returned instead, so all callers get the same one.
        return UUID.randomUUID().toString().let { uuid ->
            owner.context.applicationContext.uuidDataStore.edit { preferences ->
                if (preferences[prefKey].isNullOrEmpty()) preferences[prefKey] = uuid
            }[prefKey]!!
        }
    }
}
