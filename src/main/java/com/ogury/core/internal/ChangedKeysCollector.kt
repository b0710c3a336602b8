/*
 * Turns each Preferences snapshot into the set of key names that differ from the previous snapshot
 * held in the shared Ref. After each emission it stores the filtered snapshot as the new baseline,
 * so when the baseline starts empty, the first snapshot reports every key.
 */
package com.ogury.core.internal

import androidx.datastore.preferences.core.Preferences

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that emits the names of the keys that have changed compared to the previous preferences.
 * The "migration_completed" key is ignored.
 */
internal class ChangedKeysCollector(
    private val downstream: FlowCollector<Set<String>>,
    private val previousPreferences: Ref.ObjectRef<Map<Preferences.Key<*>, Any?>>
) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        val filteredMap = value.asMap()
            .filterKeys { it.name != "migration_completed" }

        val changedKeys = filteredMap
            .filter { (key, value) -> previousPreferences.element[key] != value }
            .keys
            .map { it.name }
            .toMutableSet()

        // Keys that were in the baseline but are gone now also count as changed. For example, a
        // baseline {a=1, b=2} and a snapshot {a=1} yield {b}.
        val removedKeys = previousPreferences.element.keys
            .filter { it !in filteredMap.keys }
            .map { it.name }

        changedKeys.addAll(removedKeys)

        previousPreferences.element = filteredMap

        downstream.emit(changedKeys)
    }
}
