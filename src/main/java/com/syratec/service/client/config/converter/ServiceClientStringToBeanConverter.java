/*
 * Lets configuration-properties binding turn a property string into the bean with that name, but
 * only when the target is one of five config or Retrofit factory types. Spring calls
 * setBeanFactory first, which builds the ToBeanConverter that convert uses. getConvertibleTypes
 * tells the binder which string-to-type pairs to send here.
 */
package com.syratec.service.client.config.converter;

import com.google.common.collect.ImmutableSet;
import com.syratec.service.client.config.AuthorizationConfig;
import com.syratec.service.client.config.HttpClientConfig;
import com.syratec.service.client.config.InterceptorsConfig;

import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.boot.context.properties.ConfigurationPropertiesBinding;
import org.springframework.core.convert.TypeDescriptor;
import org.springframework.core.convert.converter.GenericConverter;
import retrofit2.CallAdapter;
import retrofit2.Converter;

/**
 * Binds a bean name given in the properties to that bean.
 */
@ConfigurationPropertiesBinding
public class ServiceClientStringToBeanConverter implements GenericConverter, BeanFactoryAware {
    /**
     * Only these source and target pairs reach convert, so a String property of any other type
     * never passes through this class.
     */
    static final Set<ConvertiblePair> convertiblePairs = ImmutableSet.of(
            new ConvertiblePair(String.class, HttpClientConfig.class),
            new ConvertiblePair(String.class, InterceptorsConfig.class),
            new ConvertiblePair(String.class, AuthorizationConfig.class),
            new ConvertiblePair(String.class, Converter.Factory.class),
            new ConvertiblePair(String.class, CallAdapter.Factory.class));
    /**
     * Stays null until setBeanFactory runs, and convert depends on that order.
     */
    private ToBeanConverter toBeanConverter;

    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        this.toBeanConverter = new ToBeanConverter(beanFactory);
    }

    @Override
    public Set<ConvertiblePair> getConvertibleTypes() {
        return convertiblePairs;
    }

    @Override
    public Object convert(Object source, TypeDescriptor sourceType, TypeDescriptor targetType) {
        // Passing the target's object type makes getBean check the bean's type; a blank name gives
        // null instead of a lookup.
        return toBeanConverter.convert((String) source, targetType.getObjectType());
    }
}
