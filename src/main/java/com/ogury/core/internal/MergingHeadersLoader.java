/*
 * Builds headers by copying the base loader's map and then applying the overrides on top. Non-null
 * values add a header or replace an existing one, and null values delete it.
 */
package com.ogury.core.internal;

import com.ogury.core.internal.network.HeadersLoader;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class MergingHeadersLoader implements HeadersLoader {
    public final HeadersLoader base;
    public final Map overrides;

    public MergingHeadersLoader(HeadersLoader headersLoader, Map overrides) {
        headersLoader.getClass();
        this.base = headersLoader;
        this.overrides = overrides;
    }

    @Override
    public final Map loadHeaders() {
        // A fresh copy is made on each call, so the base loader's map is left unchanged. Base
        // insertion order is kept, and new override keys are appended at the end.
        LinkedHashMap headers = new LinkedHashMap(this.base.loadHeaders());
        // A null override value removes the header.
        for (Map.Entry entry : (Set<Map.Entry>) this.overrides.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (value == null) {
                headers.remove(key);
            } else {
                headers.put(key, value);
            }
        }
        return headers;
    }
}
