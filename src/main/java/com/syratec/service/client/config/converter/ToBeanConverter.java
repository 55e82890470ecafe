/*
 * Wraps a BeanFactory to look beans up by name, treating a blank or null name as no bean.
 */
package com.syratec.service.client.config.converter;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.BeanFactory;

/**
 * Resolves a bean name to its bean; a blank name gives null.
 */
@RequiredArgsConstructor
public class ToBeanConverter {

    private final BeanFactory beanFactory;

    @SuppressWarnings("unchecked")
    public <T> T convert(String beanName) {
        // The cast is unchecked, so a bean of another type fails only where the caller uses it as
        // T.
        return StringUtils.isBlank(beanName) ? null : (T) beanFactory.getBean(beanName);
    }

    public Object convert(String beanName, Class<?> clazz) {
        // Passing the class makes getBean itself reject a bean of another type.
        return StringUtils.isBlank(beanName) ? null : beanFactory.getBean(beanName, clazz);
    }
}
