package com.syratec.service.client.config;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

/**
 * Shared pieces under "apis", each registered as a bean under its key by CommonBeanConfiguration.
 */
@Data
public class CommonBeanDescriptions {
    private Map<String, HttpClientConfig> httpClientConfigs = new LinkedHashMap<>();
    private Map<String, InterceptorsConfig> interceptors = new LinkedHashMap<>();
    private Map<String, AuthorizationConfig> authorizations = new LinkedHashMap<>();
}
