/*
 * Registers a config option only when Brave's okhttp3 TracingInterceptor class is present; when
 * applied to the factory builder, the option sets a tracing interceptor if an HttpTracing bean
 * exists and otherwise leaves the builder unchanged, so enableTrace then adds nothing.
 */
package com.syratec.service.client.config;

import brave.http.HttpTracing;
import brave.okhttp3.TracingInterceptor;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Gives the factory Brave's tracing interceptor when an HttpTracing bean is available.
 */
@Configuration
@ConditionalOnClass(TracingInterceptor.class)
public class ServiceClientFactoryTraceConfiguration {

    @Bean
    public ServiceClientsFactoryConfigOption traceServiceClientsFactoryConfigOption(ObjectProvider<HttpTracing> httpTracing) {
        return builder -> httpTracing.ifAvailable(tracing -> builder.tracingInterceptor(TracingInterceptor.create(tracing)));
    }
}
