/*
 * Checks the built-in request interceptors and a custom response interceptor configured under
 * apis.clients.client.interceptors, by calling TestApi against MockWebServer. Config supplies a
 * UrlTransformer and a ResponseInterceptorFactory that properties pick by bean name.
 * interceptors() adds the common prefix to each property, so tests write only the interceptor
 * part.
 */
package com.syratec.service.client;

import com.syratec.service.client.annotation.EnableServiceClients;
import com.syratec.service.client.interceptor.request.UrlTransformer;
import com.syratec.service.client.interceptor.response.ResponseInterceptorFactory;
import com.syratec.service.client.scan.ScanConfig;

import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import static org.assertj.core.api.Assertions.assertThat;

class InterceptorsTest extends ServiceClientTestSupport {

    @Configuration
    @EnableServiceClients(clients = ScanConfig.OtherScanApi.class)
    static class Config {
        @Bean
        UrlTransformer toOther() {
            // Keeps the scheme, host and port but swaps the path, so the server sees /other
            // instead of /path.
            return url -> url.newBuilder().encodedPath("/other").build();
        }

        @Bean
        ResponseInterceptorFactory replaceBody() {
            // Replaces the body with the "body" param; a null media type leaves the new body
            // without a content type.
            return (params, definition) -> response -> response.newBuilder()
                    .body(ResponseBody.create(params.get("body"), null)).build();
        }
    }

    /**
     * A client "client" with the given interceptors properties.
     */
    private ApplicationContextRunner interceptors(String... properties) {
        ApplicationContextRunner runner = runner(Config.class, "apis.clients.client.api-class=" + TestApi.class.getName(),
                "apis.clients.client.url=${api.url}");
        for (String property : properties) {
            runner = runner.withPropertyValues("apis.clients.client.interceptors." + property);
        }
        return runner;
    }

    @Test
    void customHeaderAppenderSendsEachParam() {
        // Each key under customHeaderAppender becomes a header name, and its value becomes the
        // header value.
        interceptors("request.customHeaderAppender.X-A=1", "request.customHeaderAppender.X-B=2").run(context -> {
            RecordedRequest request = call(context, "client");
            assertThat(request.getHeader("X-A")).isEqualTo("1");
            assertThat(request.getHeader("X-B")).isEqualTo("2");
        });
    }

    @Test
    void urlModifierSendsToTheTransformedUrl() {
        interceptors("request.urlModifier.transformation=toOther").run(context ->
                assertThat(call(context, "client").getPath()).isEqualTo("/other"));
        // An empty urlModifier entry leaves the path at /path.
        interceptors("request.urlModifier=").run(context ->
                assertThat(call(context, "client").getPath()).isEqualTo("/path"));
        // Naming a transformer bean that does not exist stops the context from starting.
        interceptors("request.urlModifier.transformation=missing").run(context ->
                assertThat(context.getStartupFailure()).hasStackTraceContaining(ServiceClientRuntimeException.class.getName() + ": Failed to find UrlTransformer bean"));
    }

    @Test
    void headersPropagatorCopiesTheCurrentRequestHeadersInOrder() {
        MockHttpServletRequest incoming = new MockHttpServletRequest();
        incoming.addHeader("X-Corr", "from-request");
        // Binds the mock request to this thread so SpringContextHeaderProvider can find its
        // headers.
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(incoming));
        try {
            // Both interceptors set X-Corr, and the propagated value wins, which shows the
            // propagator runs after the appender. X-Missing is not in the incoming request, so it
            // is not sent.
            interceptors("request.customHeaderAppender.X-Corr=static", "request.f9HeadersPropagator.headers=X-Corr,X-Missing")
                    .run(context -> {
                        RecordedRequest request = call(context, "client");
                        assertThat(request.getHeader("X-Corr")).isEqualTo("from-request");
                        assertThat(request.getHeader("X-Missing")).isNull();
                    });
        } finally {
            // Unbinds the request so later tests see no request context.
            RequestContextHolder.resetRequestAttributes();
        }
    }

    @Test
    void responseInterceptorChangesWhatTheClientGets() {
        interceptors("response.replaceBody.body=replaced").run(context -> {
            // The server sends "original", but the client must get the interceptor's body.
            server.enqueue(new MockResponse().setBody("original"));
            assertThat(context.getBean("client", TestApi.class).get().execute().body()).isEqualTo("replaced");
        });
    }
}
