/*
 * A request interceptor that sets each map entry as a header on the outgoing request; its nested
 * Factory builds one from a client's params.
 */
package com.syratec.service.client.interceptor.request;

import com.syratec.service.client.config.ServiceClientDefinition;

import java.util.Map;

import lombok.RequiredArgsConstructor;
import okhttp3.Request;

/**
 * Sets each param as a header.
 */
@RequiredArgsConstructor
public class CustomHeaderAppender implements RequestInterceptor {
    private final Map<String, String> headers;

    @Override
    public Request intercept(Request request) {
        Request.Builder builder = request.newBuilder();
        // header() replaces any value already set under that name, so a param overrides an earlier
        // header with the same name.
        headers.forEach(builder::header);
        return builder.build();
    }

    public static class Factory implements RequestInterceptorFactory {
        @Override
        public RequestInterceptor create(Map<String, String> params, ServiceClientDefinition serviceClientDefinition) {
            return new CustomHeaderAppender(params);
        }
    }
}
