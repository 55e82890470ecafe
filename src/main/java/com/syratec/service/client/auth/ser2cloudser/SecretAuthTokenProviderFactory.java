/*
 * Reads one JSON secret on each create call, that is once per client, and fixes its clientId and
 * clientSecret into providers for the wrapped client-credentials factory. That factory still
 * requests a new token on each call. The same params are passed on, so tokenUrl is given next to
 * secretKey.
 */
package com.syratec.service.client.auth.ser2cloudser;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syratec.service.client.ServiceClientRuntimeException;
import com.syratec.service.client.auth.AuthTokenProvider;
import com.syratec.service.client.auth.AuthTokenProviderFactory;

import java.util.Map;

import lombok.RequiredArgsConstructor;

/**
 * Reads the client credentials once from the secret named by the "secretKey" param, JSON with
 * clientId and clientSecret, and hands them to the client-credentials factory.
 */
@RequiredArgsConstructor
public class SecretAuthTokenProviderFactory implements AuthTokenProviderFactory {
    private final String projectId;
    private final ClientCredentialsAuthTokenProviderFactory factory;
    private final SecretReader secretReader;

    @Override
    public AuthTokenProvider create(Map<String, String> params) {
        JsonNode secret;
        try {
            secret = new ObjectMapper().readTree(secretReader.read(projectId, params.get("secretKey")));
        } catch (JsonProcessingException e) {
            // Secret text that is not JSON makes client creation fail here rather than at the
            // first request.
            throw new ServiceClientRuntimeException("Secret " + params.get("secretKey") + " is not JSON", e);
        }
        String clientId = secret.path("clientId").asText();
        String clientSecret = secret.path("clientSecret").asText();
        // A secret changed later has no effect until the client is created again.
        return factory.create(() -> clientId, () -> clientSecret, params);
    }
}
