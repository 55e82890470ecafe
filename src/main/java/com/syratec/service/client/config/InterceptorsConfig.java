package com.syratec.service.client.config;

import java.util.Map;

import lombok.Data;

/**
 * Interceptor factory bean name to its params, in order.
 */
@Data
public class InterceptorsConfig {
    private Map<String, Map<String, String>> request;
    private Map<String, Map<String, String>> response;
}
