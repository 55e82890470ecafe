/*
 * Turns one ServiceClientDefinition into a Retrofit proxy of its API interface. create resolves
 * the interface by class name and starts an OkHttpClient from the shared base or a fresh builder.
 * It then applies timeouts and adds the named request and response interceptors, a bearer-token
 * header, optional tracing and logging, looking up each factory by bean name through find.
 * Converters and call adapters come from the definition when it sets them, otherwise from the
 * factory's defaults.
 */
package com.syratec.service.client;

import com.syratec.service.client.auth.AuthTokenProvider;
import com.syratec.service.client.auth.AuthTokenProviderFactory;
import com.syratec.service.client.config.AuthorizationConfig;
import com.syratec.service.client.config.HttpClientConfig;
import com.syratec.service.client.config.InterceptorsConfig;
import com.syratec.service.client.config.RequestLogLevel;
import com.syratec.service.client.config.ServiceClientDefinition;
import com.syratec.service.client.interceptor.request.RequestInterceptor;
import com.syratec.service.client.interceptor.request.RequestInterceptorFactory;
import com.syratec.service.client.interceptor.response.ResponseInterceptor;
import com.syratec.service.client.interceptor.response.ResponseInterceptorFactory;

import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import org.springframework.util.ClassUtils;
import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Creates a Retrofit client from a {@link ServiceClientDefinition}.
 */
@Slf4j
@RequiredArgsConstructor
public class ServiceClientsFactory {
    private final OkHttpClient okHttpClient;
    private final Map<String, AuthTokenProviderFactory> authTokenProviderFactories;
    private final Map<String, RequestInterceptorFactory> requestInterceptorFactories;
    private final Map<String, ResponseInterceptorFactory> responseInterceptorFactories;
    private final Interceptor tracingInterceptor;
    private final List<Converter.Factory> converterFactories;
    private final List<CallAdapter.Factory> callAdapterFactories;

    @SuppressWarnings("unchecked")
    public <T> T create(ServiceClientDefinition definition) {
        // A null class loader makes ClassUtils use its default loader; an unknown class name
        // throws IllegalArgumentException.
        Class<T> apiClass = (Class<T>) ClassUtils.resolveClassName(definition.getApiClass(), null);
        // Any client type other than DEDICATED, null included, starts from the base client and so
        // shares its connection pool and dispatcher.
        OkHttpClient.Builder builder = definition.getClientType() == HttpClientType.DEDICATED
                ? new OkHttpClient.Builder() : okHttpClient.newBuilder();
        HttpClientConfig config = definition.getHttpClientConfig();
        if (config != null) {
            if (config.getConnectTimeout() != null) {
                builder.connectTimeout(config.getConnectTimeout());
            }
            if (config.getReadTimeout() != null) {
                builder.readTimeout(config.getReadTimeout());
            }
            if (config.getWriteTimeout() != null) {
                builder.writeTimeout(config.getWriteTimeout());
            }
        }
        InterceptorsConfig interceptors = definition.getInterceptors();
        if (interceptors != null && interceptors.getRequest() != null) {
            interceptors.getRequest().forEach((name, params) -> {
                RequestInterceptor interceptor = find(requestInterceptorFactories, name).create(params, definition);
                // A factory may return null for these params, and then nothing is added.
                if (interceptor != null) {
                    // Application interceptors run in the order they were added, so request
                    // interceptors, in map order, change the request before the auth and logging
                    // interceptors see it.
                    builder.addInterceptor(chain -> chain.proceed(interceptor.intercept(chain.request())));
                }
            });
        }
        if (interceptors != null && interceptors.getResponse() != null) {
            interceptors.getResponse().forEach((name, params) -> {
                ResponseInterceptor interceptor = find(responseInterceptorFactories, name).create(params, definition);
                if (interceptor != null) {
                    // Gets the reply only after every later interceptor and the network call have
                    // run, then may replace it.
                    builder.addInterceptor(chain -> interceptor.intercept(chain.proceed(chain.request())));
                }
            });
        }
        AuthorizationConfig authz = definition.getAuthz();
        if (authz != null) {
            // The provider is built once per client, but getToken runs inside the interceptor, so
            // each request fetches a token anew; header() replaces any Authorization a request
            // interceptor set.
            AuthTokenProvider provider = find(authTokenProviderFactories, authz.getType()).create(authz.getParams());
            builder.addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .header("Authorization", "Bearer " + provider.getToken()).build()));
        }
        // A null enableTrace counts as off; as a network interceptor the tracer sees each network
        // attempt, such as a redirect, not just the one application call.
        if (Boolean.TRUE.equals(definition.getEnableTrace()) && tracingInterceptor != null) {
            builder.addNetworkInterceptor(tracingInterceptor);
        }
        RequestLogLevel logLevel = definition.getLogLevel() == null ? RequestLogLevel.NONE : definition.getLogLevel();
        // The enum names equal OkHttp's level names, so BASIC maps to Level.BASIC; output goes to
        // this class's logger at info.
        builder.addInterceptor(new HttpLoggingInterceptor(log::info).setLevel(HttpLoggingInterceptor.Level.valueOf(logLevel.name())));

        Retrofit.Builder retrofit = new Retrofit.Builder().baseUrl(definition.getUrl()).client(builder.build());
        (definition.getConverters() != null ? definition.getConverters() : converterFactories)
                .forEach(retrofit::addConverterFactory);
        (definition.getCallAdapters() != null ? definition.getCallAdapters() : callAdapterFactories)
                .forEach(retrofit::addCallAdapterFactory);
        return retrofit.build().create(apiClass);
    }

    /**
     * Fails client creation with ServiceClientRuntimeException as soon as a name has no factory,
     * rather than leaving a null to fail later.
     */
    private static <F> F find(Map<String, F> factories, String name) {
        F factory = factories.get(name);
        if (factory == null) {
            throw new ServiceClientRuntimeException("No factory bean named " + name);
        }
        return factory;
    }
}
