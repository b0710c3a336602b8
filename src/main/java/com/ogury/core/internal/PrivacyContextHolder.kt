/*
 * Holds the context whose application DataStores an action uses.
 */
package com.ogury.core.internal

import android.content.Context

internal class PrivacyContextHolder(val context: Context)
