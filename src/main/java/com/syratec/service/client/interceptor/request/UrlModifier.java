package com.syratec.service.client.interceptor.request;

import lombok.RequiredArgsConstructor;
import okhttp3.Request;

/**
 * Sends the request to the URL that the transformer gives.
 */
@RequiredArgsConstructor
public class UrlModifier implements RequestInterceptor {
    private final UrlTransformer urlTransformer;

    @Override
    public Request intercept(Request request) {
        return request.newBuilder().url(urlTransformer.transform(request.url())).build();
    }
}
