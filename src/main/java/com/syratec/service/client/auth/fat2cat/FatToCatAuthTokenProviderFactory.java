/*
 * Builds token providers that swap a FAT for a CAT by OAuth token exchange, making one HTTP
 * exchange on each getToken call with no caching. create fixes the FAT source once per client: a
 * FatProvider when "fatProvider" is among the params, otherwise the DomainFat supplier, whose
 * domain is also sent as audience. The url param is read once and reused for every exchange.
 */
package com.syratec.service.client.auth.fat2cat;

import com.syratec.service.client.auth.AuthTokenProvider;
import com.syratec.service.client.auth.AuthTokenProviderFactory;
import com.syratec.service.client.auth.DomainFat;
import com.syratec.service.client.auth.FatProvider;
import com.syratec.service.client.auth.ser2cloudser.ClientCredentialsAuthUtils;

import java.util.Map;
import java.util.function.Supplier;

import lombok.RequiredArgsConstructor;
import okhttp3.FormBody;
import okhttp3.Headers;

/**
 * Exchanges a FAT for a CAT at the "url" param (RFC 8693). The FAT comes from the FatProvider bean
 * named by "fatProvider", or with its domain as audience from the Supplier named by
 * "domainFatProvider".
 */
@RequiredArgsConstructor
public class FatToCatAuthTokenProviderFactory implements AuthTokenProviderFactory {
    private static final String TOKEN_EXCHANGE = "urn:ietf:params:oauth:grant-type:token-exchange";

    private final Map<String, FatProvider> fatProviders;
    private final Map<String, Supplier<DomainFat>> domainFatProviders;

    @Override
    public AuthTokenProvider create(Map<String, String> params) {
        String url = params.get("url");
        // Only the key's presence decides, so "fatProvider" wins even when "domainFatProvider" is
        // also given.
        if (params.containsKey("fatProvider")) {
            FatProvider fatProvider = fatProviders.get(params.get("fatProvider"));
            return () -> exchange(url, fatProvider.getFat(), null);
        }
        Supplier<DomainFat> domainFatProvider = domainFatProviders.get(params.get("domainFatProvider"));
        return () -> {
            DomainFat domainFat = domainFatProvider.get();
            return exchange(url, domainFat.getFat(), domainFat.getDomain());
        };
    }

    private static String exchange(String url, String fat, String audience) {
        FormBody.Builder form = new FormBody.Builder().add("grant_type", TOKEN_EXCHANGE).add("subject_token", fat);
        // Null on the FatProvider path, so that form holds only grant_type and subject_token.
        if (audience != null) {
            form.add("audience", audience);
        }
        // No extra headers are sent, only the form.
        return ClientCredentialsAuthUtils.requestToken(url, Headers.of(), form.build());
    }
}
