/*
 * Builds token providers that make an OAuth2 client-credentials request on every getToken call.
 * The tokenUrl param is read once at create, while the id and secret providers are read again on
 * each request and sent as a Basic Authorization header, with the app name as User-Agent and this
 * factory's scope in the form.
 */
package com.syratec.service.client.auth.ser2cloudser;

import com.syratec.service.client.auth.AuthTokenProvider;
import com.syratec.service.client.auth.ClientIdProvider;
import com.syratec.service.client.auth.ClientSecretProvider;

import java.util.Map;

import lombok.RequiredArgsConstructor;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.Headers;

/**
 * Each token is an OAuth2 client-credentials request to the "tokenUrl" param with this scope.
 */
@RequiredArgsConstructor
public class ClientCredentialsAuthTokenProviderFactory {
    private final String appName;
    private final String scope;

    public AuthTokenProvider create(ClientIdProvider clientIdProvider, ClientSecretProvider clientSecretProvider,
                                    Map<String, String> params) {
        String tokenUrl = params.get("tokenUrl");
        return () -> ClientCredentialsAuthUtils.requestToken(tokenUrl,
                Headers.of("Authorization", Credentials.basic(clientIdProvider.getClientId(), clientSecretProvider.getClientSecret()),
                        "User-Agent", appName),
                new FormBody.Builder().add("grant_type", "client_credentials").add("scope", scope).build());
    }
}
