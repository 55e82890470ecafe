/*
 * Collects the seven dependencies of ServiceClientsFactory, each starting from a default, and
 * build passes them to its constructor. Lombok's fluent accessors give chainable setters named
 * after the fields. With only the defaults, every factory lookup by name fails, no tracing
 * interceptor is set, and all clients derive from one new OkHttpClient.
 */
package com.syratec.service.client;

import com.syratec.service.client.auth.AuthTokenProviderFactory;
import com.syratec.service.client.interceptor.request.RequestInterceptorFactory;
import com.syratec.service.client.interceptor.response.ResponseInterceptorFactory;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.Setter;
import lombok.experimental.Accessors;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Fluent builder of {@link ServiceClientsFactory}; each setter has a default.
 */
@Setter
@Accessors(fluent = true)
public class ServiceClientsFactoryBuilder {
    private OkHttpClient okHttpClient = new OkHttpClient();
    private Map<String, AuthTokenProviderFactory> authTokenProviderFactories = Collections.emptyMap();
    private Map<String, RequestInterceptorFactory> requestInterceptorFactories = Collections.emptyMap();
    private Map<String, ResponseInterceptorFactory> responseInterceptorFactories = Collections.emptyMap();
    private Interceptor tracingInterceptor;
    /**
     * Retrofit asks converter factories in list order, so Scalars, placed first, handles String
     * and primitive bodies as plain text before Jackson would write them as JSON.
     */
    private List<Converter.Factory> converterFactories = List.of(ScalarsConverterFactory.create(), JacksonConverterFactory.create());
    private List<CallAdapter.Factory> callAdapterFactories = Collections.emptyList();

    public ServiceClientsFactory build() {
        return new ServiceClientsFactory(okHttpClient, authTokenProviderFactories, requestInterceptorFactories,
                responseInterceptorFactories, tracingInterceptor, converterFactories, callAdapterFactories);
    }
}
