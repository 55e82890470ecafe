/*
 * Registers three converter beans, each built with no arguments, and imports the call adapter and
 * converter factory creator configurations so they load alongside them. The list converter only
 * becomes usable once Spring hands it a bean factory through its aware callback, so it has to be
 * obtained as this bean rather than created by hand.
 */
package com.syratec.service.client.config.converter;

import com.syratec.service.client.config.calladapter.CallAdapterFactoryCreatorConfiguration;
import com.syratec.service.client.config.retrofit2converter.ConverterFactoryCreatorConfiguration;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * Configuration class for converters.
 */
@Configuration
@AutoConfigureAfter({CallAdapterFactoryCreatorConfiguration.class, ConverterFactoryCreatorConfiguration.class})
@Import({CallAdapterFactoryCreatorConfiguration.class, ConverterFactoryCreatorConfiguration.class})
public class ConverterConfiguration {
    @Bean
    public ServiceClientStringToBeanConverter serviceClientStringToBeanConverter() {
        return new ServiceClientStringToBeanConverter();
    }
    @Bean
    public RetrofitFactoryListConverter retrofitFactoryListConverter(){
        return new RetrofitFactoryListConverter();
    }
    @Bean
    public RetrofitFactoryMapConverter retrofitFactoryMapConverter(){
        return new RetrofitFactoryMapConverter();
    }
}
