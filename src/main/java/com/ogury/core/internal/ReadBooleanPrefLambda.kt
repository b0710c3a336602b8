/*
 * Reads the key's Boolean once: it takes only the first value BooleanPrefFlow emits over the data
 * store, then stops collecting.
 */
package com.ogury.core.internal

import android.content.Context
import kotlinx.coroutines.flow.first

class ReadBooleanPrefLambda(private val context: Context, private val key: String) {

    suspend operator fun invoke(): Boolean {
        val dataStore = PrivacyDataStoreProvider(context).getDataStore()
        return BooleanPrefFlow(dataStore.data, key).first() as Boolean
    }
}
