package com.syratec.service.client.auth;

import java.util.Map;

/**
 * Creates the token provider of a client's authz from its params.
 */
public interface AuthTokenProviderFactory {
    AuthTokenProvider create(Map<String, String> params);
}
