/*
 * Splits a comma-separated string into trimmed, non-blank names and resolves each one through
 * ToBeanConverter, keeping the results in input order.
 */
package com.syratec.service.client.config.converter;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@RequiredArgsConstructor
public class ToListConverter {
    public final static char DELIMITER = ',';

    private final ToBeanConverter toBeanConverter;

    public Object convert(String source, Class<?> clazz) {
        // A null or blank source gives null, not an empty list; by contrast " a, ,b " gives two
        // elements, one each for "a" and "b".
        if (StringUtils.isBlank(source)) {
            return null;
        }
        return Stream.of(StringUtils.split(source, DELIMITER))
                .map(String::trim)
                .filter(StringUtils::isNotBlank)
                .map(beanName -> toBeanConverter.convert(beanName, clazz))
                .collect(Collectors.toList());
    }

    /**
     * Same pipeline, but each name goes through the one-argument ToBeanConverter call and the
     * element type T is taken from the caller unchecked.
     */
    public <T> List<T> convert(String source){
        if (StringUtils.isBlank(source)) {
            return null;
        }
        return Stream.of(StringUtils.split(source, DELIMITER))
                .map(String::trim)
                .filter(StringUtils::isNotBlank)
                .<T>map(toBeanConverter::convert)
                .collect(Collectors.toList());
    }
}
