/*
 * Reads the key's Int once, returning the first value IntPrefFlow emits over the data store, then
 * stops collecting.
 */
package com.ogury.core.internal

import android.content.Context
import kotlinx.coroutines.flow.first

class ReadIntPrefLambda(private val context: Context, private val key: String) {

    suspend operator fun invoke(): Int {
        val dataStore = PrivacyDataStoreProvider(context).getDataStore()
        return IntPrefFlow(dataStore.data, key).first() as Int
    }
}
