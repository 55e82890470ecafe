/*
 * Builds an auth token provider from two beans named in the params map. The ClientIdProvider and
 * ClientSecretProvider are fetched from the application context by those names. They are then
 * handed, together with the full params map, to the client-credentials factory.
 */
package com.syratec.service.client.auth;

import com.syratec.service.client.auth.ser2cloudser.ClientCredentialsAuthTokenProviderFactory;

import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationContext;

@RequiredArgsConstructor
@Slf4j
public class ProxyClientCredentialsAuthTokenProviderFactory implements AuthTokenProviderFactory {

    /**
     * Keys in the params map whose values are bean names, not the credentials themselves.
     */
    public static final String CLIENT_ID_PROVIDER_BEAN_NAME = "clientIdProviderBeanName";
    public static final String CLIENT_SECRET_PROVIDER_BEAN_NAME = "clientSecretProviderBeanName";

    @NonNull
    private final ApplicationContext applicationContext;
    @NonNull
    private final ClientCredentialsAuthTokenProviderFactory factory;

    @Override
    public AuthTokenProvider create(Map<String, String> params) {
        // getBean with a type fails if no bean has that name or the bean is not of the requested
        // type.
        ClientIdProvider clientIdProvider = applicationContext.getBean(
                params.get(CLIENT_ID_PROVIDER_BEAN_NAME), ClientIdProvider.class
        );
        ClientSecretProvider clientSecretProvider = applicationContext.getBean(
                params.get(CLIENT_SECRET_PROVIDER_BEAN_NAME), ClientSecretProvider.class
        );

        return factory.create(clientIdProvider, clientSecretProvider, params);
    }
}
