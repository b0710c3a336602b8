/*
 * A source of request headers, by name.
 */
package com.ogury.core.internal.network;

import java.util.Map;

public interface HeadersLoader {
    Map<String, String> loadHeaders();
}
