/*
 * Rewrites an OkHttp request and returns the request to use instead.
 */
package com.syratec.service.client.interceptor.request;

import okhttp3.Request;

public interface RequestInterceptor {
    Request intercept(Request request);
}
