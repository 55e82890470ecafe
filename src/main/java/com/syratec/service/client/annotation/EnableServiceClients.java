package com.syratec.service.client.annotation;

import com.syratec.service.client.config.RetrofitClientInitializer;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Scans for {@link ServiceClient} interfaces: in the annotated class's package unless packages or
 * clients are given.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@Import(RetrofitClientInitializer.class)
public @interface EnableServiceClients {
    String[] value() default {};

    String[] basePackages() default {};

    Class<?>[] clients() default {};
}
