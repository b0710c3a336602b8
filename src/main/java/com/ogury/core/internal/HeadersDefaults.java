/*
 * Holds one shared EmptyHeadersLoader for callers that need a no-header default.
 */
package com.ogury.core.internal;

public abstract class HeadersDefaults {
    public static final EmptyHeadersLoader emptyHeadersLoader = new EmptyHeadersLoader();
}
