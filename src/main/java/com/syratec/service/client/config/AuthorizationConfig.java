package com.syratec.service.client.config;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;

@Data
public class AuthorizationConfig {
    /**
     * The bean name of the AuthTokenProviderFactory.
     */
    private String type;
    private Map<String, String> params = new LinkedHashMap<>();
}
