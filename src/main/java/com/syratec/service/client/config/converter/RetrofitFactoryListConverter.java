/*
 * Converts a comma-separated property string into a List of beans during configuration properties
 * binding, for lists whose element type is one the string-to-bean converter also targets. Spring
 * must call setBeanFactory before convert, because that callback builds the ToListConverter that
 * does the splitting and bean lookup.
 */
package com.syratec.service.client.config.converter;

import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Set;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.boot.context.properties.ConfigurationPropertiesBinding;
import org.springframework.core.convert.TypeDescriptor;
import org.springframework.core.convert.converter.ConditionalGenericConverter;

@ConfigurationPropertiesBinding
public class RetrofitFactoryListConverter implements ConditionalGenericConverter, BeanFactoryAware {
    /**
     * Declares only String to List, so the conversion service asks matches for that pair and the
     * element type check is made there.
     */
    private static final Set<ConvertiblePair> convertiblePairs =
            ImmutableSet.of(new ConvertiblePair(String.class, List.class));
    private ToListConverter toListConverter;

    @Override
    public boolean matches(TypeDescriptor sourceType, TypeDescriptor targetType) {
        // A List<T> target matches only if T equals the target type of some pair in
        // ServiceClientStringToBeanConverter.convertiblePairs; lists of other element types are
        // left to other converters.
        return String.class.equals(sourceType.getObjectType()) &&
                targetType.isCollection() &&
                List.class.equals(targetType.getObjectType()) &&
                ServiceClientStringToBeanConverter.convertiblePairs.stream()
                        .filter( pair -> pair.getTargetType().equals(targetType.getElementTypeDescriptor().getObjectType()))
                        .findAny().isPresent();
    }

    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        this.toListConverter = new ToListConverter(new ToBeanConverter(beanFactory));
    }

    @Override
    public Set<ConvertiblePair> getConvertibleTypes() {
        return convertiblePairs;
    }

    @Override
    public Object convert(Object source, TypeDescriptor sourceType, TypeDescriptor targetType) {
        return toListConverter.convert((String) source, targetType.getElementTypeDescriptor().getObjectType());
    }

}
