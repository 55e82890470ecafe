/*
 * Base class for the tests: each test gets a fresh MockWebServer. runner() builds a context with
 * the placeholder and Retrofit client auto-configurations, a fixed application name, and the
 * server's root URL as api.url. execute() queues an "ok" answer and calls the client's get();
 * call() then takes the request the server recorded, so each call uses exactly one queued answer.
 */
package com.syratec.service.client;

import com.syratec.service.client.config.RetrofitClientAutoConfiguration;

import java.io.IOException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.jupiter.api.AfterEach;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.context.PropertyPlaceholderAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.ApplicationContext;

/**
 * Starts the auto-configuration with MockWebServer as the remote API at "api.url".
 */
public abstract class ServiceClientTestSupport {
    protected final MockWebServer server = new MockWebServer();

    protected ApplicationContextRunner runner(Class<?> configuration, String... properties) {
        // A test's own properties are added last, so it can replace api.url or the application
        // name.
        return new ApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(PropertyPlaceholderAutoConfiguration.class, RetrofitClientAutoConfiguration.class))
                .withUserConfiguration(configuration)
                .withPropertyValues("spring.application.name=test-app", "api.url=" + server.url("/"))
                .withPropertyValues(properties);
    }

    protected void execute(ApplicationContext context, String client) throws IOException {
        server.enqueue(new MockResponse().setBody("ok"));
        // The bean must be a TestApi, so a client declared with another API class fails here.
        context.getBean(client, TestApi.class).get().execute();
    }

    /**
     * Calls the client's get() and gives the request that reached the server.
     */
    protected RecordedRequest call(ApplicationContext context, String client) throws Exception {
        execute(context, client);
        return server.takeRequest();
    }

    @AfterEach
    void shutdown() throws IOException {
        // Stops this test's server; the field belongs to the instance, and JUnit creates a new
        // instance for each test method by default.
        server.shutdown();
    }
}
