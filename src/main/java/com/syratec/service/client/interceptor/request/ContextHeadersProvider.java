/*
 * Supplies a header value by name from the caller's current context.
 */
package com.syratec.service.client.interceptor.request;

public interface ContextHeadersProvider {
    String getHeader(String name);
}
