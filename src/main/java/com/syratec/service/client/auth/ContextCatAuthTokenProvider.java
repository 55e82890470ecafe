/*
 * Token provider that reads the CAT from ExecutionContextHolder on each call, so every request
 * carries the current context's token; its Factory ignores params and returns a new provider.
 */
package com.syratec.service.client.auth;

import com.syratec.service.commons.context.ExecutionContextHolder;

import java.util.Map;

/**
 * Gives the CAT of the current execution context.
 */
public class ContextCatAuthTokenProvider implements AuthTokenProvider {

    @Override
    public String getToken() {
        return ExecutionContextHolder.getCat();
    }

    public static class Factory implements AuthTokenProviderFactory {
        @Override
        public AuthTokenProvider create(Map<String, String> params) {
            return new ContextCatAuthTokenProvider();
        }
    }
}
