/*
 * Calls the listener once per changed key, in the set's iteration order; an empty set notifies
 * nothing.
 */
package com.ogury.core.internal

import com.ogury.core.internal.datastore.datastore.OnDataStoreChangeListener

class NotifyChangesLambda(private val listener: OnDataStoreChangeListener) {

    suspend operator fun invoke(keys: Set<String>) {
        for (key in keys) {
            listener.onDataStoreChanged(key)
        }
    }
}
