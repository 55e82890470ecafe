/*
 * Registers the request interceptor factories and the ContextHeadersProvider they depend on. The
 * headers propagator factory is built around the provider bean declared here.
 * RetrofitClientAutoConfiguration later turns each bean name and alias into a key in its map of
 * request interceptor factories.
 */
package com.syratec.service.client.config;

import com.syratec.service.client.interceptor.request.ContextHeadersProvider;
import com.syratec.service.client.interceptor.request.CustomHeaderAppender;
import com.syratec.service.client.interceptor.request.HeadersPropagatorFactory;
import com.syratec.service.client.interceptor.request.RequestInterceptorFactory;
import com.syratec.service.client.interceptor.request.SpringContextHeaderProvider;
import com.syratec.service.client.interceptor.request.UrlModifierFactory;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configure {@link org.springframework.context.annotation.Bean} for all available {@link com.syratec.service.client.interceptor
 * interceptors}.
 */
@Configuration
public class InterceptorsConfiguration {

    /**
     * This provider bean is injected into the headers propagator factory below.
     */
    @Bean
    public ContextHeadersProvider contextHeadersProvider() {
        return new SpringContextHeaderProvider();
    }

    @Bean("customHeaderAppender")
    public RequestInterceptorFactory customHeaderAppenderFactory() {
        return new CustomHeaderAppender.Factory();
    }

    @Bean("urlModifier")
    public UrlModifierFactory getUrlModifierFactory(ApplicationContext applicationContext) {
        return new UrlModifierFactory(applicationContext);
    }

    /**
     * The bean name is headersPropagator and f9HeadersPropagator is an alias; once aliases are
     * expanded, both keys point to this one factory.
     */
    @Bean({"headersPropagator", "f9HeadersPropagator"})
    public RequestInterceptorFactory f9HeadersPropagatorFactory(ContextHeadersProvider contextHeadersProvider) {
        return new HeadersPropagatorFactory(contextHeadersProvider);
    }
}
