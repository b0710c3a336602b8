/*
 * Header source that always returns Kotlin's shared empty map, so it adds no headers.
 */
package com.ogury.core.internal;

import com.ogury.core.internal.network.HeadersLoader;

import java.util.Map;

import kotlin.collections.MapsKt;

public final class EmptyHeadersLoader implements HeadersLoader {
    @Override
    public final Map<String, String> loadHeaders() {
        return MapsKt.emptyMap();
    }
}
