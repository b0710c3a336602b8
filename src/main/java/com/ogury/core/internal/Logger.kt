/*
 * Writes the SDK's internal errors to the Android log, tagged by area and source.
 */
package com.ogury.core.internal

import android.util.Log

enum class LogTag { INTERNAL }

enum class SourceTag { CORE }

object Logger {
    fun e(logTag: LogTag, sourceTag: SourceTag, throwable: Throwable) {
        Log.e(logTag.name, sourceTag.name, throwable)
    }
}
