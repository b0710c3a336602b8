/*
 * Holds a version, a name and an optional map from header names to value lists; copy() deep-copies
 * them.
 */
package com.ogury.core.internal

import java.util.TreeMap

import kotlin.comparisons.nullsFirst

internal class CaseInsensitiveMultiMap(
    var version: Int,
    headers: TreeMap<String?, MutableList<String>>?,
    var name: String
) {
    var headers: Map<String?, MutableList<String>>? = headers

    fun copy() = CaseInsensitiveMultiMap(
        version,
        headers?.let {
            // The copy compares keys case-insensitively and sorts null first, so keys that differ
            // only in case collapse into one entry holding the last one's list.
            val treeMap = TreeMap<String?, MutableList<String>>(
                nullsFirst(String.CASE_INSENSITIVE_ORDER)
            )
            for ((k, values) in it) {
                // Each list is copied, so edits to the copy's lists do not touch the original.
                treeMap[k] = java.util.ArrayList(values)
            }
            treeMap
        },
        name
    )
}
