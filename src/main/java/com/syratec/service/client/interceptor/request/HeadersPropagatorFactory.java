package com.syratec.service.client.interceptor.request;

import com.syratec.service.client.config.ServiceClientDefinition;

import java.util.Map;

import lombok.RequiredArgsConstructor;
import okhttp3.Request;

import org.apache.commons.lang3.StringUtils;

/**
 * Copies the headers named in the "headers" param, comma-separated, from the context onto the
 * outgoing request; a header that the context lacks is not sent.
 */
@RequiredArgsConstructor
public class HeadersPropagatorFactory implements RequestInterceptorFactory {
    private final ContextHeadersProvider contextHeadersProvider;

    @Override
    public RequestInterceptor create(Map<String, String> params, ServiceClientDefinition serviceClientDefinition) {
        String[] names = StringUtils.split(params.get("headers"), ", ");
        return request -> {
            Request.Builder builder = request.newBuilder();
            for (String name : names) {
                String value = contextHeadersProvider.getHeader(name);
                if (value != null) {
                    builder.header(name, value);
                }
            }
            return builder.build();
        };
    }
}
