package com.syratec.service.client.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a Retrofit interface to be created as a client bean. The bean attributes name beans; the
 * list attributes are comma-separated bean names.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ServiceClient {
    String value() default "";

    String name() default "";

    String url() default "";

    String httpClientConfig() default "";

    String interceptors() default "";

    String authz() default "";

    String callAdapters() default "";

    String converters() default "";

    String clientType() default "SHARED";

    String destination() default "INTERNAL";

    String enableTrace() default "false";

    String logLevel() default "NONE";
}
