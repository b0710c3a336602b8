/*
 * Builds headers by copying the base loader's map and then applying the overrides on top. Non-null
 * values add a header or replace an existing one, and null values delete it.
 */
package com.ogury.core.internal;

import com.ogury.core.internal.network.HeadersLoader;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MergingHeadersLoader implements HeadersLoader {
    public final HeadersLoader base;
    public final Map<String, String> overrides;

    public MergingHeadersLoader(HeadersLoader headersLoader, Map<String, String> overrides) {
        headersLoader.getClass();
        this.base = headersLoader;
        this.overrides = overrides;
    }

    @Override
    public final Map<String, String> loadHeaders() {
        // A fresh copy is made on each call, so the base loader's map is left unchanged. Base
        // insertion order is kept, and new override keys are appended at the end.
        LinkedHashMap<String, String> headers = new LinkedHashMap<>(this.base.loadHeaders());
        // A null override value removes the header.
        for (Map.Entry<String, String> entry : this.overrides.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (value == null) {
                headers.remove(key);
            } else {
                headers.put(key, value);
            }
        }
        return headers;
    }
}
