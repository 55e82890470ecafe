/*
 * Checks each authorization type a client can declare under apis.clients.client.authz by calling
 * TestApi against MockWebServer and reading the Authorization header the server received. Config
 * supplies the client id, secret, FAT and domain FAT beans that the params name. tokenAnswer
 * queues a token response ahead of the API's answer, so types that fetch a token get it from the
 * first request. Tests that set thread-held tokens clear them in a finally block, so later tests
 * start with none.
 */
package com.syratec.service.client;

import com.syratec.service.client.annotation.EnableServiceClients;
import com.syratec.service.client.auth.ClientIdProvider;
import com.syratec.service.client.auth.ClientSecretProvider;
import com.syratec.service.client.auth.DomainFat;
import com.syratec.service.client.auth.FatProvider;
import com.syratec.service.client.auth.fat2cat.FatAuthTokenProvider;
import com.syratec.service.client.scan.ScanConfig;
import com.syratec.service.commons.context.ExecutionContextHolder;

import java.util.Base64;
import java.util.function.Supplier;

import okhttp3.Credentials;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.cloud.gcp.core.GcpProjectIdProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class AuthorizationTest extends ServiceClientTestSupport {

    /**
     * Enables one client so the auto-configuration runs; authz params find the beans below by
     * their names clientId, clientSecret, fat and domainFat.
     */
    @Configuration
    @EnableServiceClients(clients = ScanConfig.OtherScanApi.class)
    static class Config {
        @Bean
        ClientIdProvider clientId() {
            return () -> "id";
        }

        @Bean
        ClientSecretProvider clientSecret() {
            return () -> "secret";
        }

        @Bean
        FatProvider fat() {
            return () -> "fat-1";
        }

        @Bean
        Supplier<DomainFat> domainFat() {
            // "domain-1" is sent as the audience and "fat-2" as the subject token, as
            // fatToCatExchange asserts.
            return () -> new DomainFat("domain-1", "fat-2");
        }
    }

    /**
     * Kept separate from Config so the second run in clientCredentialsFromSecretManager can start
     * without a project id.
     */
    @Configuration
    static class ProjectConfig {
        @Bean
        GcpProjectIdProvider projectIdProvider() {
            return () -> "project-1";
        }
    }

    /**
     * A client "client" with the given authz type and params.
     */
    private ApplicationContextRunner authz(String type, String... params) {
        // Each param becomes a property under authz.params; for example "token=abc" gives
        // apis.clients.client.authz.params.token=abc.
        ApplicationContextRunner runner = runner(Config.class, "apis.clients.client.api-class=" + TestApi.class.getName(),
                "apis.clients.client.url=${api.url}", "apis.clients.client.authz.type=" + type);
        for (String param : params) {
            runner = runner.withPropertyValues("apis.clients.client.authz.params." + param);
        }
        return runner;
    }

    private void tokenAnswer(String token) {
        // Must be queued before execute, because the server answers in queue order and the token
        // request comes before the API call; execute then queues the API's "ok".
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"" + token + "\"}"));
    }

    @Test
    void staticToken() {
        authz("staticToken", "token=abc").run(context ->
                assertThat(call(context, "client").getHeader("Authorization")).isEqualTo("Bearer abc"));
    }

    @Test
    void contextFatAndCat() {
        ExecutionContextHolder.setFat("context-fat");
        ExecutionContextHolder.setCat("context-cat");
        try {
            authz("contextFat").run(context ->
                    assertThat(call(context, "client").getHeader("Authorization")).isEqualTo("Bearer context-fat"));
            authz("contextCat").run(context ->
                    assertThat(call(context, "client").getHeader("Authorization")).isEqualTo("Bearer context-cat"));
        } finally {
            // Clears both tokens even when an assertion fails, so neither carries over to later
            // tests on this thread.
            ExecutionContextHolder.clear();
        }
    }

    @Test
    void clientCredentialsFromBeans() {
        String[] params = {"tokenUrl=${api.url}token", "clientIdProviderBeanName=clientId", "clientSecretProviderBeanName=clientSecret"};
        // Each pair holds an authz type and the scope its token request must carry; ser2cloudSer
        // asks for the s2s scope.
        for (String[] typeAndScope : new String[][]{{"provisioning", "provisioning"}, {"s2s", "s2s"}, {"ser2cloudSer", "s2s"}}) {
            authz(typeAndScope[0], params).run(context -> {
                tokenAnswer("cc-token");
                execute(context, "client");
                // The first recorded request is the token call and the second is the API call,
                // matching the order of the queued answers.
                RecordedRequest token = server.takeRequest();
                assertThat(server.takeRequest().getHeader("Authorization")).isEqualTo("Bearer cc-token");
                assertThat(token.getPath()).isEqualTo("/token");
                // The token endpoint gets HTTP Basic credentials built from the "id" and "secret"
                // beans.
                assertThat(token.getHeader("Authorization")).isEqualTo(Credentials.basic("id", "secret"));
                // User-Agent comes from spring.application.name, which the test support sets to
                // test-app.
                assertThat(token.getHeader("User-Agent")).isEqualTo("test-app");
                assertThat(token.getBody().readUtf8()).isEqualTo("grant_type=client_credentials&scope=" + typeAndScope[1]);
            });
        }
        authz("s2s", params).run(context -> {
            // Only a 401 is queued, so the token request fails and the API call must raise
            // ServiceClientRuntimeException.
            server.enqueue(new MockResponse().setResponseCode(401));
            assertThatThrownBy(() -> context.getBean("client", TestApi.class).get().execute())
                    .isInstanceOf(ServiceClientRuntimeException.class);
        });
    }

    @Test
    void clientCredentialsFromSecretManager() {
        // The payload data is base64-encoded JSON that holds the client id and secret.
        String secret = Base64.getEncoder().encodeToString("{\"clientId\":\"sid\",\"clientSecret\":\"ssecret\"}".getBytes());
        // Points the secret manager client at MockWebServer; the finally block removes the
        // property so it does not reach other tests.
        System.setProperty("secretmanager.endpoint", "http://localhost:" + server.getPort());
        try {
            // Queued before the context starts because the secret is read at startup, which is why
            // the first recorded request is the secret access path.
            server.enqueue(new MockResponse().setBody("{\"name\":\"s\",\"payload\":{\"data\":\"" + secret + "\"}}"));
            authz("provisioning", "tokenUrl=${api.url}token", "secretKey=creds").withUserConfiguration(ProjectConfig.class).run(context -> {
                assertThat(server.takeRequest().getPath()).startsWith("/v1/projects/project-1/secrets/creds/versions/latest:access");
                tokenAnswer("secret-token");
                execute(context, "client");
                // The token request authenticates with the id and secret from the secret, not from
                // the beans.
                assertThat(server.takeRequest().getHeader("Authorization")).isEqualTo(Credentials.basic("sid", "ssecret"));
                assertThat(server.takeRequest().getHeader("Authorization")).isEqualTo("Bearer secret-token");
            });
        } finally {
            System.clearProperty("secretmanager.endpoint");
        }
        // Without the endpoint property and ProjectConfig, reading the secret fails and the
        // context does not start.
        authz("provisioning", "tokenUrl=${api.url}token", "secretKey=creds").run(context ->
                assertThat(context.getStartupFailure()).hasStackTraceContaining(ServiceClientRuntimeException.class.getName()
                        + ": Unable to read clientId and clientSecret from GCP secret manager"));
    }

    @Test
    void fatToCatExchange() {
        authz("fat2cat", "url=${api.url}exchange", "fatProvider=fat").run(context -> {
            tokenAnswer("cat-1");
            execute(context, "client");
            // The form body carries the URL-encoded token-exchange grant type, and fatProvider=fat
            // makes "fat-1" the subject token.
            assertThat(server.takeRequest().getBody().readUtf8())
                    .isEqualTo("grant_type=urn%3Aietf%3Aparams%3Aoauth%3Agrant-type%3Atoken-exchange&subject_token=fat-1");
            assertThat(server.takeRequest().getHeader("Authorization")).isEqualTo("Bearer cat-1");
        });
        authz("fat2cat", "url=${api.url}exchange", "domainFatProvider=domainFat").run(context -> {
            tokenAnswer("cat-2");
            execute(context, "client");
            // With a domain FAT, its token becomes the subject and its domain the audience.
            assertThat(server.takeRequest().getBody().readUtf8()).endsWith("&subject_token=fat-2&audience=domain-1");
            assertThat(server.takeRequest().getHeader("Authorization")).isEqualTo("Bearer cat-2");
        });
    }

    @Test
    void heldFat() {
        // fatHolder reads this holder; it is set before the context starts and cleared in finally.
        FatAuthTokenProvider.setFat("held-fat");
        try {
            authz("fatHolder").run(context ->
                    assertThat(call(context, "client").getHeader("Authorization")).isEqualTo("Bearer held-fat"));
        } finally {
            FatAuthTokenProvider.clear();
        }
    }
}
