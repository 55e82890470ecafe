/*
 * Rewrites an OkHttp response and returns the response the client receives.
 */
package com.syratec.service.client.interceptor.response;

import okhttp3.Response;

public interface ResponseInterceptor {
    Response intercept(Response response);
}
