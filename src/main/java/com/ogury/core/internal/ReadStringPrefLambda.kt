/*
 * Reads the key's String once; the result is nullable because StringPrefFlow's first value is
 * returned as is.
 */
package com.ogury.core.internal

import android.content.Context
import kotlinx.coroutines.flow.first

class ReadStringPrefLambda(private val context: Context, private val key: String) {

    suspend operator fun invoke(): String? {
        val dataStore = PrivacyDataStoreProvider(context).getDataStore()
        return StringPrefFlow(dataStore.data, key).first() as String?
    }
}
