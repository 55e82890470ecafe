/*
 * Turns the attributes of a @ServiceClient annotation on a scanned bean definition into a
 * ServiceClientDefinition. convert reads the attribute map and works out the service name first,
 * then fills every other field. The small parsers it uses log a warning and fall back to null or
 * false instead of failing. Name and url pass through resolve, which expands environment
 * placeholders when the resource loader is an application context. Both converters are created in
 * setBeanFactory, so Spring must call it before convert runs.
 */
package com.syratec.service.client.annotation;

import com.syratec.service.client.HttpClientType;
import com.syratec.service.client.ServiceClientRuntimeException;
import com.syratec.service.client.config.AuthorizationConfig;
import com.syratec.service.client.config.HttpClientConfig;
import com.syratec.service.client.config.InterceptorsConfig;
import com.syratec.service.client.config.RequestDestination;
import com.syratec.service.client.config.RequestLogLevel;
import com.syratec.service.client.config.ServiceClientDefinition;
import com.syratec.service.client.config.converter.ToBeanConverter;
import com.syratec.service.client.config.converter.ToListConverter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.io.ResourceLoader;
import org.springframework.util.StringUtils;

@Slf4j
public class ServiceClientConverter implements BeanFactoryAware {
    /**
     * Used by resolve only when it is also a ConfigurableApplicationContext, whose environment
     * supplies placeholder values.
     */
    @Autowired
    private ResourceLoader resourceLoader;
    @Autowired
    private BeanFactory beanFactory;
    /**
     * Both converters stay null until setBeanFactory runs; the list converter is built around the
     * bean converter instance.
     */
    private ToListConverter toListConverter;
    private ToBeanConverter toBeanConverter;

    /**
     * Every attribute is cast to String, so each one is expected to arrive as text. A missing name
     * throws before any definition is built.
     */
    public ServiceClientDefinition convert(AnnotatedBeanDefinition annotatedBeanDefinition) {
        Map<String, Object> attributes = annotatedBeanDefinition
                .getMetadata().getAnnotationAttributes(ServiceClient.class.getCanonicalName());

        String beanClassName = annotatedBeanDefinition.getBeanClassName();
        String serviceName = getName(attributes, beanClassName);
        String endPointUrl = getUrl(attributes, serviceName);

        ServiceClientDefinition serviceClientDefinition = new ServiceClientDefinition();
        serviceClientDefinition.setName(serviceName);
        serviceClientDefinition.setUrl(endPointUrl);
        serviceClientDefinition.setApiClass(beanClassName);
        serviceClientDefinition.setClientType(parseClientType(attributes));
        serviceClientDefinition.setDestination(parseDestination(attributes));
        // httpClientConfig, interceptors and authz each go through the bean converter;
        // callAdapters and converters below go through the list converter.
        serviceClientDefinition.setHttpClientConfig(toBeanConverter.convert((String) attributes.get("httpClientConfig")));
        serviceClientDefinition.setInterceptors(toBeanConverter.convert((String) attributes.get("interceptors")));
        serviceClientDefinition.setAuthz(toBeanConverter.convert((String) attributes.get("authz")));
        serviceClientDefinition.setEnableTrace(parseEnableTrace(attributes));
        serviceClientDefinition.setCallAdapters(toListConverter.convert((String) attributes.get("callAdapters")));
        serviceClientDefinition.setConverters(toListConverter.convert((String) attributes.get("converters")));
        serviceClientDefinition.setLogLevel(parseRequestLogLevel(attributes));

        log.debug("From @ServiceClient created ServiceClientDefinition: {}", serviceClientDefinition);
        return serviceClientDefinition;
    }

    /**
     * Maps the clientType text to the enum by exact constant name. An unknown name logs a warning
     * and leaves the client type null instead of failing the whole conversion.
     */
    private HttpClientType parseClientType(Map<String, Object> attributes) {
        String value = (String) attributes.get("clientType");
        try {
            return HttpClientType.valueOf(value);
        } catch (IllegalArgumentException e) {
            log.warn("Could not parse {} to HttpClientType", value);
            return null;
        }
    }

    /**
     * Same pattern as parseClientType: an unmatched name gives null and a warning.
     */
    private RequestLogLevel parseRequestLogLevel(Map<String, Object> attributes) {
        String value = (String) attributes.get("logLevel");
        try {
            return RequestLogLevel.valueOf(value);
        } catch (IllegalArgumentException e) {
            log.warn("Could not parse {} to RequestLogLevel", value);
            return null;
        }
    }

    /**
     * Same pattern again for the destination: an unmatched name gives null and a warning.
     */
    private RequestDestination parseDestination(Map<String, Object> attributes) {
        String value = (String) attributes.get("destination");
        try {
            return RequestDestination.valueOf(value);
        } catch (IllegalArgumentException e) {
            log.warn("Could not parse {} to RequestDestination", value);
            return null;
        }
    }

    /**
     * Matching ignores case, so "TRUE" gives true and "False" gives false. A missing attribute
     * gives false with no warning, while any other text such as "yes" logs a warning and also
     * gives false.
     */
    private Boolean parseEnableTrace(Map<String, Object> attributes) {
        String enableTraceValue = (String) attributes.get("enableTrace");
        if (enableTraceValue == null) {
            return false;
        }
        if ("true".equalsIgnoreCase(enableTraceValue)) {
            return true;
        } else if ("false".equalsIgnoreCase(enableTraceValue)) {
            return false;
        }
        log.warn("Could not parse {} to Boolean enableTrace", enableTraceValue);
        return false;
    }

    /**
     * Null or blank input is returned untouched. Otherwise placeholders such as ${...} are
     * expanded against the environment, and resolvePlaceholders leaves unknown placeholders in
     * place rather than throwing. If the resource loader is not a ConfigurableApplicationContext,
     * the text comes back unchanged.
     */
    private String resolve(String value) {
        if (StringUtils.hasText(value)) {
            if (this.resourceLoader instanceof ConfigurableApplicationContext) {
                ConfigurableEnvironment env = ((ConfigurableApplicationContext) this.resourceLoader).getEnvironment();
                String resolvedValue = env.resolvePlaceholders(value);
                log.debug("Resolved value: {} to: {}", value, resolvedValue);
                return resolvedValue;
            }
        }
        return value;
    }

    private String getUrl(Map<String, Object> attributes, String serviceName) {
        String url = resolve((String) attributes.get("url"));
        if (StringUtils.hasText(url) && !(url.startsWith("#{") && url.endsWith("}"))) {
            if (!url.contains("://")) {
                url = "http://" + url;
            }
            try {
                new URL(url);
            } catch (MalformedURLException e) {
                // A URL that cannot be parsed stops the conversion here instead of leaving a bad
                // endpoint in the definition.
                throw new IllegalArgumentException(url + " is malformed", e);
            }
        }
        // Blank results, including a missing attribute, become null rather than an empty string.
        return StringUtils.hasText(url) ? url : null;
    }

    /**
     * name wins over value, and value is read only when name is blank. Resolution happens after
     * that choice, so a placeholder that resolves to blank still fails, and the exception names
     * the bean class.
     */
    private String getName(Map<String, Object> attributes, String beanClassName) {
        String name = (String)attributes.get("name");
        if (!StringUtils.hasText(name)) {
            name = (String)attributes.get("value");
        }
        name = resolve(name);
        if (!StringUtils.hasText(name)) {
            throw new ServiceClientRuntimeException("name must be specified for " + beanClassName);
        }
        return name;
    }

    /**
     * Creates the converters that convert depends on. The bean converter gets this factory, and
     * the list converter reuses that same bean converter.
     */
    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        this.beanFactory = beanFactory;
        this.toBeanConverter = new ToBeanConverter(this.beanFactory);
        this.toListConverter = new ToListConverter(this.toBeanConverter);
    }
}
