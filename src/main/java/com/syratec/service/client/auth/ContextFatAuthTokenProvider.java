/*
 * Token provider that reads the FAT from ExecutionContextHolder on each call, so every request
 * carries the current context's token; its Factory ignores params and returns a new provider.
 */
package com.syratec.service.client.auth;

import com.syratec.service.commons.context.ExecutionContextHolder;

import java.util.Map;

/**
 * Gives the FAT of the current execution context.
 */
public class ContextFatAuthTokenProvider implements AuthTokenProvider {

    @Override
    public String getToken() {
        return ExecutionContextHolder.getFat();
    }

    public static class Factory implements AuthTokenProviderFactory {
        @Override
        public AuthTokenProvider create(Map<String, String> params) {
            return new ContextFatAuthTokenProvider();
        }
    }
}
