package com.syratec.service.client.interceptor.request;

import com.syratec.service.client.config.ServiceClientDefinition;

import java.util.Map;

/**
 * Creates a client's request interceptor from its params; null means none.
 */
public interface RequestInterceptorFactory {
    RequestInterceptor create(Map<String, String> params, ServiceClientDefinition serviceClientDefinition);
}
