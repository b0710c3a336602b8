/*
 * Applies ChangedKeysCollector to an upstream Preferences flow, so collectors receive sets of
 * changed key names instead of snapshots.
 */
package com.ogury.core.internal

import androidx.datastore.preferences.core.Preferences

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow that emits the names of the keys that have changed compared to the previous preferences
 * emitted by the upstream flow.
 */
internal class ChangedKeysFlow(
    private val upstream: Flow<Preferences>,
    private val previousPreferences: Ref.ObjectRef<Map<Preferences.Key<*>, Any?>>
) : Flow<Set<String>> {

    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        // The same Ref is passed on every collection, so a later collection compares against the
        // baseline left by earlier ones rather than starting empty.
        upstream.collect(ChangedKeysCollector(collector, previousPreferences))
    }
}
