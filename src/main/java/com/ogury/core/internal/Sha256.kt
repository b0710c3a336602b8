/*
 * Hashes a string's UTF-8 bytes with SHA-256 and renders the 32-byte digest as 64 lowercase hex
 * characters.
 */
package com.ogury.core.internal

import java.security.MessageDigest
import java.util.Locale

internal fun String.sha256Hex() =
    MessageDigest.getInstance("SHA-256")
        .digest(toByteArray(Charsets.UTF_8))
        .joinToString(separator = "") { it.byteToHex() }

private fun Byte.byteToHex() = java.lang.String.format(Locale.US, "%02x", this)
