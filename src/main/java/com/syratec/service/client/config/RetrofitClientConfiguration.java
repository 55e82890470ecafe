/*
 * Builds the final client map in place. Each yml entry first gets its key as its name. Each
 * @ServiceClient interface is then converted, and if a yml entry has its name, that entry's
 * non-null writable properties are copied onto it. The merged definition replaces the yml entry,
 * or is added when there is none.
 */
package com.syratec.service.client.config;

import com.syratec.service.client.annotation.ServiceClientConverter;

import java.beans.PropertyDescriptor;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Converts the annotated clients and merges them into the yml clients by name; the yml entry's
 * non-null values win.
 */
@Slf4j
public class RetrofitClientConfiguration implements InitializingBean {
    @Autowired
    private ServiceClientsYamlDefinition serviceClientsYamlDefinition;
    @Autowired
    private ServiceClientConverter serviceClientConverter;
    @Autowired(required = false)
    private ServiceClientAnnotationDefinitions serviceClientAnnotationDefinitions;

    @Override
    public void afterPropertiesSet() {
        Map<String, ServiceClientDefinition> clients = serviceClientsYamlDefinition.getClients();
        clients.forEach((name, definition) -> definition.setName(name));
        // Without the annotation definitions bean only the yml clients exist.
        if (serviceClientAnnotationDefinitions == null) {
            return;
        }
        for (AnnotatedBeanDefinition annotatedBeanDefinition : serviceClientAnnotationDefinitions.getAnnotatedBeanDefinitions()) {
            ServiceClientDefinition definition = serviceClientConverter.convert(annotatedBeanDefinition);
            ServiceClientDefinition yamlDefinition = clients.get(definition.getName());
            if (yamlDefinition != null) {
                BeanWrapper source = new BeanWrapperImpl(yamlDefinition);
                BeanWrapper target = new BeanWrapperImpl(definition);
                for (PropertyDescriptor property : source.getPropertyDescriptors()) {
                    // Properties without setters, such as class from getClass, are skipped because
                    // setting them would fail.
                    Object value = property.getWriteMethod() == null ? null : source.getPropertyValue(property.getName());
                    // E.g. an annotation with logLevel BASIC and a yml entry with logLevel BODY
                    // and no url keeps the annotation's url and takes BODY.
                    if (value != null) {
                        target.setPropertyValue(property.getName(), value);
                    }
                }
            }
            log.debug("Service client definition {}: {}", definition.getName(), definition);
            // A second annotated interface with the same name finds the first one here as its yml
            // entry, so the first one's non-null values win.
            clients.put(definition.getName(), definition);
        }
    }
}
