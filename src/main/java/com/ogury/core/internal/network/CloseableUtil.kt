/*
 * Closes a stream; a failure to close is logged, not thrown.
 */
package com.ogury.core.internal.network

import com.ogury.core.internal.LogTag
import com.ogury.core.internal.Logger
import com.ogury.core.internal.SourceTag

import java.io.Closeable
import java.io.IOException

fun Closeable.closeSafely() {
    try {
        close()
    } catch (e: IOException) {
        Logger.e(LogTag.INTERNAL, SourceTag.CORE, e)
    }
}
