package com.syratec.service.client.config;

import java.util.List;

import lombok.Data;

import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;

/**
 * Holds the @ServiceClient interfaces that RetrofitClientInitializer found.
 */
@Data
public class ServiceClientAnnotationDefinitions {
    private List<AnnotatedBeanDefinition> annotatedBeanDefinitions;
}
