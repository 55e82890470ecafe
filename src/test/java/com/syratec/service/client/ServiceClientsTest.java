/*
 * Checks how clients are declared and built: scanning @ServiceClient interfaces by package or by
 * listed class, stopping startup on bad declarations, defining clients in properties, and wiring
 * named HTTP configs, interceptors, authorizations, converters and call adapters from either
 * source. NAMED_PIECES defines one of each named piece plus a yml client that uses them all, and
 * AnnotatedNamedApi names the same pieces in its annotation. OptionConfig adds a factory option
 * and tracing so shared and dedicated clients can be compared.
 */
package com.syratec.service.client;

import brave.Tracing;
import brave.http.HttpTracing;
import com.syratec.service.client.annotation.EnableServiceClients;
import com.syratec.service.client.annotation.ServiceClient;
import com.syratec.service.client.config.ServiceClientsFactoryConfigOption;
import com.syratec.service.client.scan.ScanConfig;

import java.io.InterruptedIOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

@ExtendWith(OutputCaptureExtension.class)
class ServiceClientsTest extends ServiceClientTestSupport {

    /**
     * The 300ms read timeout is what makes the one-second header delay fail later; the other
     * pieces show up as a header, an Authorization value and a future return type.
     */
    private static final String[] NAMED_PIECES = {
            "apis.http-client-configs.fast.read-timeout=300ms",
            "apis.interceptors.headers.request.customHeaderAppender.X-Test=yes",
            "apis.authorizations.token.type=staticToken",
            "apis.authorizations.token.params.token=abc",
            "apis.clients.named.api-class=" + TestApi.class.getName(),
            "apis.clients.named.url=${api.url}",
            "apis.clients.named.http-client-config=fast",
            "apis.clients.named.interceptors=headers",
            "apis.clients.named.authz=token",
            "apis.clients.named.converters=scalars",
            "apis.clients.named.call-adapters=guava"};

    /**
     * Extends TestApi so the test can call it through that type; it names the same pieces that
     * NAMED_PIECES defines.
     */
    @ServiceClient(name = "annotatedNamed", url = "${api.url}", httpClientConfig = "fast", interceptors = "headers",
            authz = "token", converters = "scalars", callAdapters = "guava")
    interface AnnotatedNamedApi extends TestApi {
    }

    /**
     * ymlDescribesClientsAndOverridesTheAnnotation replaces this URL through properties and gives
     * the client an api class, so it can be called as TestApi.
     */
    @ServiceClient(name = "annotated", url = "http://localhost:1", converters = "jackson")
    interface AnnotatedApi {
    }

    /**
     * No name is given, and BlankNameConfig shows that this stops startup.
     */
    @ServiceClient(url = "${api.url}")
    interface BlankNameApi {
    }

    /**
     * foo is not an HTTP scheme, so building the client fails with the malformed-URL message.
     */
    @ServiceClient(name = "malformed", url = "foo://bar")
    interface MalformedUrlApi {
    }

    @ServiceClient(name = "notAnInterface", url = "${api.url}")
    static class NotAnInterface {
    }

    @Configuration
    @EnableServiceClients(clients = {AnnotatedNamedApi.class, AnnotatedApi.class})
    static class Config {
    }

    /**
     * value and basePackages both take packages, and both must find the two interfaces in
     * ScanConfig.
     */
    @EnableServiceClients("com.syratec.service.client.scan")
    static class ValueConfig {
    }

    @EnableServiceClients(basePackages = "com.syratec.service.client.scan")
    static class BasePackagesConfig {
    }

    /**
     * Lists only ScanApi, so otherScanApi must not be created.
     */
    @EnableServiceClients(clients = ScanConfig.ScanApi.class)
    static class ClientsConfig {
    }

    @EnableServiceClients(clients = BlankNameApi.class)
    static class BlankNameConfig {
    }

    @EnableServiceClients(clients = MalformedUrlApi.class)
    static class MalformedUrlConfig {
    }

    @EnableServiceClients(clients = NotAnInterface.class)
    static class NotAnInterfaceConfig {
    }

    @Test
    void annotatedInterfacesBecomeClientsOfTheirUrl() {
        // ScanApi's URL is ${api.host}, so each run sets it to the server's host and port.
        String host = "api.host=localhost:" + server.getPort();
        runner(ScanConfig.class, host).run(context -> {
            assertThat(context).hasBean("scanApi").hasBean("otherScanApi");
            server.enqueue(new MockResponse().setBody("scanned"));
            assertThat(context.getBean(ScanConfig.ScanApi.class).get().execute().body()).isEqualTo("scanned");
            assertThat(server.takeRequest().getPath()).isEqualTo("/scan");
        });
        runner(ValueConfig.class, host).run(context -> assertThat(context).hasBean("scanApi").hasBean("otherScanApi"));
        runner(BasePackagesConfig.class, host).run(context -> assertThat(context).hasBean("scanApi").hasBean("otherScanApi"));
        runner(ClientsConfig.class, host).run(context -> assertThat(context).hasBean("scanApi").doesNotHaveBean("otherScanApi"));
    }

    @Test
    void wrongDeclarationsStopTheStart() {
        // A missing name gives ServiceClientRuntimeException as the root cause.
        runner(BlankNameConfig.class).run(context -> assertThat(context.getStartupFailure())
                .hasRootCauseInstanceOf(ServiceClientRuntimeException.class));
        runner(MalformedUrlConfig.class).run(context -> assertThat(context.getStartupFailure())
                .hasStackTraceContaining(IllegalArgumentException.class.getName() + ": foo://bar is malformed"));
        // @ServiceClient on a class is rejected with exactly this message.
        runner(NotAnInterfaceConfig.class).run(context -> assertThat(context.getStartupFailure())
                .hasMessage("@ServiceClient can only be on an interface"));
    }

    @Test
    void ymlDescribesClientsAndOverridesTheAnnotation() {
        // Properties give the annotated client a new URL and an api class, replacing what the
        // annotation declares, so the test can call it as TestApi.
        runner(Config.class, "apis.clients.yml.api-class=" + TestApi.class.getName(), "apis.clients.yml.url=${api.url}",
                "apis.clients.annotated.url=${api.url}", "apis.clients.annotated.api-class=" + TestApi.class.getName())
                .withPropertyValues(NAMED_PIECES).run(context -> {
                    assertThat(call(context, "yml").getPath()).isEqualTo("/path");
                    server.enqueue(new MockResponse().setBody("{\"value\":\"json\"}"));
                    // The JSON body is decoded into Payload.
                    assertThat(context.getBean("annotated", TestApi.class).json().execute().body().getValue()).isEqualTo("json");
                });
    }

    @Test
    void namedPiecesReachTheClientFromYmlAndAnnotation() {
        runner(Config.class, NAMED_PIECES).run(context -> {
            // The same assertions run for the yml client and the annotated one, so both sources
            // must wire the pieces in the same way.
            for (String client : new String[]{"named", "annotatedNamed"}) {
                TestApi api = context.getBean(client, TestApi.class);
                server.enqueue(new MockResponse().setBody("future"));
                // Returning a ListenableFuture works only because guava is named; without it the
                // method is rejected, as convertersAndCallAdaptersFollowTheDefinition shows.
                assertThat(api.future().get()).isEqualTo("future");
                // toMultimap gives lower-cased names; x-test comes from the named interceptors and
                // the bearer token from the token authorization.
                assertThat(server.takeRequest().getHeaders().toMultimap())
                        .containsEntry("x-test", List.of("yes"))
                        .containsEntry("authorization", List.of("Bearer abc"));
                // A one-second header delay exceeds the fast config's 300ms read timeout, so the
                // call times out.
                server.enqueue(new MockResponse().setBody("late").setHeadersDelay(1, TimeUnit.SECONDS));
                assertThatThrownBy(() -> api.get().execute()).isInstanceOf(InterruptedIOException.class);
                // Takes the timed-out request off the server so the next loop's takeRequest gets
                // its own request.
                server.takeRequest();
            }
        });
    }

    @Test
    void convertersAndCallAdaptersFollowTheDefinition() {
        // api.host must be set because ScanApi, which ClientsConfig enables, uses it as its URL.
        runner(ClientsConfig.class, "api.host=localhost", "apis.clients.plain.api-class=" + TestApi.class.getName(), "apis.clients.plain.url=${api.url}",
                "apis.clients.text.api-class=" + TestApi.class.getName(), "apis.clients.text.url=${api.url}",
                "apis.clients.text.converters=scalars").run(context -> {
                    TestApi plain = context.getBean("plain", TestApi.class);
                    server.enqueue(new MockResponse().setBody("text"));
                    // With no converters named, plain decodes both a String and, below, a JSON
                    // Payload.
                    assertThat(plain.get().execute().body()).isEqualTo("text");
                    server.enqueue(new MockResponse().setBody("{\"value\":\"json\"}"));
                    assertThat(plain.json().execute().body().getValue()).isEqualTo("json");
                    // No call adapter is named, so the ListenableFuture method is rejected when
                    // called.
                    assertThatThrownBy(plain::future).isInstanceOf(IllegalArgumentException.class);
                    // Naming only scalars leaves no converter for Payload, so json() is rejected.
                    assertThatThrownBy(context.getBean("text", TestApi.class)::json).isInstanceOf(IllegalArgumentException.class);
                });
    }

    @Configuration
    @EnableServiceClients(clients = ScanConfig.OtherScanApi.class)
    static class OptionConfig {
        @Bean
        ServiceClientsFactoryConfigOption baseClientOption() {
            // Replaces the OkHttpClient with one that adds X-Base; shared clients get that header,
            // and the dedicated client does not.
            return builder -> builder.okHttpClient(new OkHttpClient.Builder()
                    .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().header("X-Base", "1").build()))
                    .build());
        }

        @Bean
        HttpTracing httpTracing() {
            // With this tracing bean present, enable-trace adds B3 trace headers to the shared
            // client's requests.
            return HttpTracing.create(Tracing.newBuilder().build());
        }
    }

    @Test
    void factoryOptionsClientTypeTraceAndLogging(CapturedOutput output) {
        runner(OptionConfig.class, "apis.clients.shared.api-class=" + TestApi.class.getName(), "apis.clients.shared.url=${api.url}",
                "apis.clients.shared.enable-trace=true",
                "apis.clients.dedicated.api-class=" + TestApi.class.getName(), "apis.clients.dedicated.url=${api.url}",
                "apis.clients.dedicated.client-type=DEDICATED", "apis.clients.dedicated.log-level=BODY").run(context -> {
                    RecordedRequest shared = call(context, "shared");
                    assertThat(shared.getHeader("X-Base")).isEqualTo("1");
                    assertThat(shared.getHeader("X-B3-TraceId")).isNotNull();
                    RecordedRequest dedicated = call(context, "dedicated");
                    // The dedicated client gets neither the base client's header nor a trace id.
                    assertThat(dedicated.getHeader("X-Base")).isNull();
                    assertThat(dedicated.getHeader("X-B3-TraceId")).isNull();
                    // log-level BODY writes the request and response lines to the captured output.
                    assertThat(output).contains("--> GET " + server.url("/path")).contains("<-- 200");
                });
    }
}
