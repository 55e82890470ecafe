/*
 * Reads headers from the servlet request that Spring's RequestContextHolder has bound to the
 * current thread.
 */
package com.syratec.service.client.interceptor.request;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Gives the header of the current servlet request; null outside one.
 */
public class SpringContextHeaderProvider implements ContextHeadersProvider {

    @Override
    public String getHeader(String name) {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        // Any other kind of attributes, or none at all off a request thread, gives null, and the
        // headers propagator then leaves that header out.
        return attributes instanceof ServletRequestAttributes
                ? ((ServletRequestAttributes) attributes).getRequest().getHeader(name) : null;
    }
}
