/*
 * Builds the ServiceClientsFactory from every bean of three types: auth token provider, request
 * interceptor and response interceptor factories. Each is keyed by its bean name plus every alias,
 * and then each ServiceClientsFactoryConfigOption adjusts the builder. The class also declares the
 * beans that bind the apis properties. Each of those bean methods takes the previous bean as a
 * parameter, so Spring creates them in a fixed order: descriptions, common configuration, YAML
 * definition, client configuration and post processor.
 */
package com.syratec.service.client.config;

import com.syratec.service.client.ServiceClientsFactory;
import com.syratec.service.client.ServiceClientsFactoryBuilder;
import com.syratec.service.client.annotation.ServiceClientConverter;
import com.syratec.service.client.auth.AuthTokenProviderFactory;
import com.syratec.service.client.config.converter.ConverterConfiguration;
import com.syratec.service.client.interceptor.request.RequestInterceptorFactory;
import com.syratec.service.client.interceptor.response.ResponseInterceptorFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 *  This is a main configuration for the service client auto wiring.
 *  The main role of this configuration is to register all {@link org.springframework.context.annotation.Bean beans}.
 *
 *  <p>In this class the following beans are to be registered:<br>
 *  <ul>
 *      <li>{@link RetrofitClientConfiguration}
 *      <li>{@link RetrofitBeanPostProcessor}
 *      <li>{@link ServiceClientsFactory}
 *  </ul>
 *
 *  <p>{@link RetrofitClientConfiguration} is a basic bean of this
 *  auto configuration that defines all service clients that are to be created.
 *
 *  <p>{@link ServiceClientsFactory} is built by applying all the user defined custom
 *  {@link ServiceClientsFactoryConfigOption}.
 */
@Configuration
@EnableConfigurationProperties
@AutoConfigureAfter({
        // Orders this class after the listed configurations when it is loaded as
        // auto-configuration.
        ConverterConfiguration.class,
        ServiceClientFactoryTraceConfiguration.class,
        AuthorizationsConfiguration.class,
        InterceptorsConfiguration.class})
@Import({
        // Import registers the listed configurations even when this class is not loaded as
        // auto-configuration.
        ConverterConfiguration.class,
        ServiceClientFactoryTraceConfiguration.class,
        AuthorizationsConfiguration.class,
        InterceptorsConfiguration.class
})
public class RetrofitClientAutoConfiguration {

    // Null when no bean of this type exists, because injection is optional; withAliases turns null
    // into an empty map.
    @Autowired(required = false)
    private Map<String, AuthTokenProviderFactory> authTokenProviderFactories;

    // Gets the same null handling as authTokenProviderFactories.
    @Autowired(required = false)
    private Map<String, RequestInterceptorFactory> requestInterceptorFactories;

    // Gets the same null handling as authTokenProviderFactories.
    @Autowired(required = false)
    private Map<String, ResponseInterceptorFactory> responseInterceptorFactories;

    // Used only for the alias lookup in withAliases.
    @Autowired
    private ApplicationContext applicationContext;

    // An autowired map holds only the first name of each bean; its aliases are added here.
    private <F> Map<String, F> withAliases(Map<String, F> factories) {
        // A new map leaves the injected map unchanged, and it stays empty when factories is null.
        Map<String, F> named = new HashMap<>();
        if (factories != null) {
            factories.forEach((name, factory) -> {
                named.put(name, factory);
                // For example, bean ser2cloudSer with alias s2s yields keys ser2cloudSer and s2s,
                // both pointing to the same factory.
                Stream.of(applicationContext.getAliases(name)).forEach(alias -> named.put(alias, factory));
            });
        }
        return named;
    }

    @Bean
    public ServiceClientsFactory serviceClientsFactory(@Autowired(required = false)  List<ServiceClientsFactoryConfigOption> serviceClientsFactoryConfigOptions) {
        ServiceClientsFactoryBuilder builder = new ServiceClientsFactoryBuilder();
        builder.authTokenProviderFactories(withAliases(authTokenProviderFactories))
                .requestInterceptorFactories(withAliases(requestInterceptorFactories))
                .responseInterceptorFactories(withAliases(responseInterceptorFactories));
        // Options run in list order after the three maps are set, so each one acts on a builder
        // that already holds them; a null list leaves the builder as set above.
        if (serviceClientsFactoryConfigOptions != null) {
            serviceClientsFactoryConfigOptions.forEach(o->o.apply(builder));
        }
        return builder.build();
    }

    // Binds the properties under apis onto the returned object; the AuthorizationsConfiguration
    // parameter makes Spring create that configuration first.
    @Bean
    @ConfigurationProperties(prefix = "apis")
    public CommonBeanDescriptions commonBeanDescriptions(
            AuthorizationsConfiguration authorizationsConfiguration) {
        return new CommonBeanDescriptions();
    }

    @Bean
    public CommonBeanConfiguration commonBeanConfiguration(CommonBeanDescriptions commonBeanDescriptions) {
        return new CommonBeanConfiguration();
    }

    // Binds the same apis prefix onto a separate object, which is created after
    // CommonBeanConfiguration.
    @Bean
    @ConfigurationProperties(prefix = "apis")
    public ServiceClientsYamlDefinition serviceClientsConfiguration(
            CommonBeanConfiguration commonBeanConfiguration) {
        return new ServiceClientsYamlDefinition();
    }

    @Bean
    public ServiceClientConverter serviceClientConverter() {
        return new ServiceClientConverter();
    }

    // The parameters make the YAML definition and the common configuration exist before this bean.
    @Bean
    public RetrofitClientConfiguration retrofitClientConfiguration(
            ServiceClientsYamlDefinition serviceClientsYamlDefinition,
            CommonBeanConfiguration commonBeanConfiguration) {
        return new RetrofitClientConfiguration();
    }

    // Receives the bound YAML definition, and the RetrofitClientConfiguration parameter puts its
    // creation after that bean.
    @Bean
    RetrofitBeanPostProcessor retrofitBeanPostProcessor(
            RetrofitClientConfiguration retrofitClientConfiguration,
            ServiceClientsYamlDefinition serviceClientsYamlDefinition) {
        return new RetrofitBeanPostProcessor(serviceClientsYamlDefinition);
    }
}
