/*
 * Registers Retrofit's Guava call adapter factory under the bean name "guava", so a client that
 * names it can declare methods that return a ListenableFuture.
 */
package com.syratec.service.client.config.calladapter;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import retrofit2.CallAdapter;
import retrofit2.adapter.guava.GuavaCallAdapterFactory;

/**
 * The call adapter factories that clients can name.
 */
@Configuration
public class CallAdapterFactoryCreatorConfiguration {

    @Bean("guava")
    public CallAdapter.Factory guavaCallAdapterFactory() {
        return GuavaCallAdapterFactory.create();
    }
}
