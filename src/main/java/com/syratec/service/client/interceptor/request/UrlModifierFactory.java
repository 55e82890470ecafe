/*
 * Builds a UrlModifier request interceptor for a service client by looking up a UrlTransformer
 * bean whose name comes from the parameters under the transformation key. An empty parameter map
 * yields null instead of an interceptor, and a missing bean is logged and rethrown as
 * ServiceClientRuntimeException.
 */
package com.syratec.service.client.interceptor.request;

import com.syratec.service.client.ServiceClientRuntimeException;
import com.syratec.service.client.config.ServiceClientDefinition;

import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;

/**
 * Each request can have own request modifier.
 */
@Slf4j
@RequiredArgsConstructor
public class UrlModifierFactory implements RequestInterceptorFactory {
    public final static String URL_MODIFIER_FACTORY_BEAN_NAME = "urlModifier";
    public final static String TRANSFORMER_BEAN_NAME_KEY = "transformation";

    private final ApplicationContext applicationContext;

    public RequestInterceptor create(final Map<String, String> params,
                                      final ServiceClientDefinition serviceClientDefinition) {
        log.trace("Create UrlModifier with transformer:  {} , request destination: {}", params,
                serviceClientDefinition.getDestination());
        // Only emptiness is checked here: a non-empty map without the transformation key still
        // goes on to the bean lookup.
        if( params.isEmpty()){
            log.warn("Transformer bean name is empty, it is not needed to create a UrlModifier");
            return null;
        }
        String beanName = params.get(TRANSFORMER_BEAN_NAME_KEY);
        UrlTransformer urlTransformer;
        try{
            urlTransformer = applicationContext.getBean(beanName, UrlTransformer.class);
        }catch (NoSuchBeanDefinitionException e){
            // With one placeholder and two arguments, the trailing exception is logged as the
            // throwable rather than as a format value.
            log.warn("No UrlTransformer bean is available by name {}" +
                    " Please declare such a bean or remove the config", beanName, e);
            throw new ServiceClientRuntimeException("Failed to find UrlTransformer bean", e);
        }
        return new UrlModifier(urlTransformer);

    }
}
