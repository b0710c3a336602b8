/*
 * Hooks that may replace an outgoing request before it is sent and a response after it arrives.
 */
package com.ogury.core.internal;

import com.ogury.core.internal.network.NetworkRequest;

public interface NetworkInterceptor {

    NetworkRequest onRequest(NetworkRequest networkRequest);

    NetworkResponse onResponse(NetworkRequest networkRequest, NetworkResponse networkResponse);
}
