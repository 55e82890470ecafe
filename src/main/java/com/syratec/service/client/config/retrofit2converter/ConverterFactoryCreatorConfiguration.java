/*
 * Registers two Retrofit converter factories under the bean names "jackson" and "scalars", so
 * client definitions can pick them by name.
 */
package com.syratec.service.client.config.retrofit2converter;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import retrofit2.Converter;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The converter factories that clients can name.
 */
@Configuration
public class ConverterFactoryCreatorConfiguration {

    @Bean("jackson")
    public Converter.Factory jacksonConverterFactory(ObjectProvider<ObjectMapper> objectMapper) {
        // Uses the context's ObjectMapper if there is one, otherwise a new default mapper, so JSON
        // bodies follow the application's Jackson settings when they exist.
        return JacksonConverterFactory.create(objectMapper.getIfAvailable(ObjectMapper::new));
    }

    @Bean("scalars")
    public Converter.Factory scalarsConverterFactory() {
        return ScalarsConverterFactory.create();
    }
}
