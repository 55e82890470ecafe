/*
 * Lets configuration properties binding accept a String where a Map is expected, for any key and
 * value types. matches checks only the raw String and Map types, and convert answers each matched
 * value with an empty immutable map without reading the source text.
 */
package com.syratec.service.client.config.converter;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.springframework.boot.context.properties.ConfigurationPropertiesBinding;
import org.springframework.core.convert.TypeDescriptor;
import org.springframework.core.convert.converter.ConditionalGenericConverter;

@ConfigurationPropertiesBinding
public class RetrofitFactoryMapConverter implements ConditionalGenericConverter {
    /**
     * Advertises the single String to Map pair, and matches narrows it no further.
     */
    private static final Set<ConvertiblePair> convertiblePairs =
            ImmutableSet.of(new ConvertiblePair(String.class, Map.class));

    @Override
    public boolean matches(TypeDescriptor sourceType, TypeDescriptor targetType) {
        return String.class.equals(sourceType.getObjectType()) &&
                Map.class.equals(targetType.getObjectType());
    }

    @Override
    public Set<ConvertiblePair> getConvertibleTypes() {
        return convertiblePairs;
    }
    @Override
    public Object convert(Object source, TypeDescriptor sourceType, TypeDescriptor targetType) {
        return Collections.emptyMap();
    }



}
