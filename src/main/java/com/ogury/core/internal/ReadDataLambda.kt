/*
 * Returns the first value StoredDataFlow emits from the provider's data store, suspending until
 * one arrives; collection then stops.
 */
package com.ogury.core.internal

import android.content.Context
import kotlinx.coroutines.flow.first

class ReadDataLambda(private val context: Context) {

    suspend operator fun invoke(): Any? {
        val dataStore = PrivacyDataStoreProvider(context).getDataStore()
        return StoredDataFlow(dataStore.data).first()
    }
}
