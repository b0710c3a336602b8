/*
 * Told the name of each DataStore key that changed or was removed.
 */
package com.ogury.core.internal.datastore.datastore

interface OnDataStoreChangeListener {
    fun onDataStoreChanged(key: String)
}
