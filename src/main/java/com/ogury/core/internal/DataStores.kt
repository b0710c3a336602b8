/*
 * The app's preferences DataStores: one for privacy data, one for the install UUID.
 */
package com.ogury.core.internal

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.privacyDataStore: DataStore<Preferences> by preferencesDataStore(name = "privacy_data")

internal val Context.uuidDataStore: DataStore<Preferences> by preferencesDataStore(name = "uuid_data")
