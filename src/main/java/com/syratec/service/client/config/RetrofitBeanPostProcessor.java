/*
 * Builds every configured client when the bean factory is handed over, using the
 * ServiceClientsFactory bean, and registers each Retrofit proxy as a singleton under its map key.
 * A url written wholly as a #{...} expression is evaluated first and written back into the
 * definition, so the factory only sees plain URLs there.
 */
package com.syratec.service.client.config;

import com.syratec.service.client.ServiceClientsFactory;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.config.BeanExpressionContext;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

/**
 * Creates every client and registers it as a singleton under its name. Being a post-processor, it
 * gets the bean factory before ordinary beans are created, so they can inject the clients.
 */
@Slf4j
@RequiredArgsConstructor
public class RetrofitBeanPostProcessor implements BeanPostProcessor, BeanFactoryAware {
    private final ServiceClientsYamlDefinition serviceClientsYamlDefinition;

    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        ConfigurableListableBeanFactory factory = (ConfigurableListableBeanFactory) beanFactory;
        // getBean here may create the factory bean and its dependencies before other beans are
        // post-processed.
        ServiceClientsFactory serviceClientsFactory = factory.getBean(ServiceClientsFactory.class);
        // This is the same map that RetrofitClientConfiguration fills, so annotated clients appear
        // here only once its merge has run.
        serviceClientsYamlDefinition.getClients().forEach((name, definition) -> {
            String url = definition.getUrl();
            if (url != null && url.startsWith("#{") && url.endsWith("}")) {
                definition.setUrl(String.valueOf(factory.getBeanExpressionResolver()
                        .evaluate(url, new BeanExpressionContext(factory, null))));
            }
            log.debug("Creating service client {} for {}", name, definition.getUrl());
            factory.registerSingleton(name, serviceClientsFactory.create(definition));
        });
    }
}
