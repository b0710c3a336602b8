/*
 * Creating an instance blocks the calling thread while legacy preferences are migrated into the
 * application-scoped privacy DataStore and then deleted.
 */
package com.ogury.core.internal

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.runBlocking

/**
 * Provides the privacy DataStore and, on creation, migrates the legacy shared preferences
 * into it before deleting them.
 */
internal class PrivacyDataStoreProvider(private val context: Context) {
    fun getDataStore(): DataStore<Preferences> = context.applicationContext.privacyDataStore

    init {
        val store = PrivacyPreferencesStore(context, "ogury_privacy_data", getDataStore())
        // runBlocking holds the thread until migration returns, so the legacy file is deleted only
        // after its contents reach the DataStore.
        runBlocking { PrivacyMigrationAction(store)() }
        deleteLegacySharedPreferences(context, "ogury_privacy_data")
    }
}
