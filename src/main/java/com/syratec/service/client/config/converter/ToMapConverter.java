package com.syratec.service.client.config.converter;

import java.util.HashMap;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@RequiredArgsConstructor
public class ToMapConverter {

    private final ToBeanConverter toBeanConverter;

    // Non-blank sources always yield an empty map.
    public Object convert(String source, Class<?> clazz) {
        // A null or blank source gives null rather than a map.
        if (StringUtils.isBlank(source)) {
            return null;
        }
        // A fresh mutable map is returned on each call, so callers can add entries without sharing
        // state.
        return new HashMap<Object, Object>();
    }

    // Non-blank sources always yield an empty map.
    public <T, V> Map<T, V> convert(String source) {
        if (StringUtils.isBlank(source)) {
            return null;
        }
        return new HashMap<T, V>();
    }
}
