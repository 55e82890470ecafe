package com.syratec.service.client.interceptor.response;

import com.syratec.service.client.config.ServiceClientDefinition;

import java.util.Map;

/**
 * Creates a client's response interceptor from its params; null means none.
 */
public interface ResponseInterceptorFactory {
    ResponseInterceptor create(Map<String, String> params, ServiceClientDefinition serviceClientDefinition);
}
