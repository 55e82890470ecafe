/*
 * Bearer source that reads the FAT the application stored for the current thread with setFat,
 * giving null when none was set. All instances read the one static ThreadLocal, so the value must
 * be set on the thread that runs the request.
 */
package com.syratec.service.client.auth.fat2cat;

import com.syratec.service.client.auth.AuthTokenProvider;
import com.syratec.service.client.auth.AuthTokenProviderFactory;

import java.util.Map;

/**
 * Gives the FAT that the application holds for the current thread.
 */
public class FatAuthTokenProvider implements AuthTokenProvider {
    private static final ThreadLocal<String> FAT = new ThreadLocal<>();

    public static void setFat(String fat) {
        FAT.set(fat);
    }

    /**
     * Pooled threads keep their value until clear runs.
     */
    public static void clear() {
        FAT.remove();
    }

    @Override
    public String getToken() {
        return FAT.get();
    }

    public static class Factory implements AuthTokenProviderFactory {
        @Override
        public AuthTokenProvider create(Map<String, String> params) {
            return new FatAuthTokenProvider();
        }
    }
}
