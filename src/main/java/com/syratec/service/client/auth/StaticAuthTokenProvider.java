/*
 * The Lombok getter for token implements getToken, so every request carries the same value; the
 * Factory takes it from the "token" param, null when that param is absent.
 */
package com.syratec.service.client.auth;

import java.util.Map;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Always gives the "token" param.
 */
@Getter
@RequiredArgsConstructor
public class StaticAuthTokenProvider implements AuthTokenProvider {
    private final String token;

    public static class Factory implements AuthTokenProviderFactory {
        @Override
        public AuthTokenProvider create(Map<String, String> params) {
            return new StaticAuthTokenProvider(params.get("token"));
        }
    }
}
