/*
 * During bean initialisation, copies each named HttpClientConfig, then InterceptorsConfig, then
 * AuthorizationConfig from the injected descriptions into the bean factory as ready-made
 * singletons, each group in map order. Client definitions can then refer to them by those names.
 */
package com.syratec.service.client.config;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

/**
 * Registers each entry of {@link CommonBeanDescriptions} as a singleton under its key, so that
 * clients can name it.
 */
@Slf4j
public class CommonBeanConfiguration implements InitializingBean {
    @Autowired
    private CommonBeanDescriptions commonBeanDescriptions;
    @Autowired
    private ConfigurableListableBeanFactory beanFactory;

    @Override
    public void afterPropertiesSet() {
        register(commonBeanDescriptions.getHttpClientConfigs());
        register(commonBeanDescriptions.getInterceptors());
        register(commonBeanDescriptions.getAuthorizations());
    }

    private void register(Map<String, ?> beans) {
        beans.forEach((name, bean) -> {
            log.debug("Registering common bean {}: {}", name, bean);
            // A name already bound to a singleton, including the same key in two of the maps,
            // makes registerSingleton throw IllegalStateException.
            beanFactory.registerSingleton(name, bean);
        });
    }
}
