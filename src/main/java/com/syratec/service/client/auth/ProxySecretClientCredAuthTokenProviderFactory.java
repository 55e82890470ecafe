/*
 * Picks one of two ways to build an auth token provider on each create call, based only on whether
 * params holds a secretKey entry. Both paths share the same
 * ClientCredentialsAuthTokenProviderFactory. The proxy built in the constructor receives it, and
 * the secret path passes it to a new SecretAuthTokenProviderFactory. The secret path checks its
 * runtime needs in order, first the GcpProjectIdProvider bean and then the Secret Manager client
 * class, before creating anything.
 */
package com.syratec.service.client.auth;

import com.syratec.service.client.ServiceClientRuntimeException;
import com.syratec.service.client.auth.ser2cloudser.ClientCredentialsAuthTokenProviderFactory;
import com.syratec.service.client.auth.ser2cloudser.SecretAuthTokenProviderFactory;
import com.syratec.service.client.auth.ser2cloudser.SecretReader;

import java.util.Map;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.cloud.gcp.core.GcpProjectIdProvider;
import org.springframework.context.ApplicationContext;

/**
 * This implementation creates an instance of <code>com.syratec.service.client.auth.ser2cloudser.SecretAuthTokenProviderFactory</code> if
 * secretKey param is present otherwise it acts as proxy to <code>com.syratec.service.client.auth.ProxyClientCredentialsAuthTokenProviderFactory</code>
 * which will create implementation that refers to ClientIdProvider and ClientSecretProvider beans (refs to its name in params).
 * <p>
 * Creating a provider from a secretKey fails if <code>com.google.cloud.secretmanager.v1.SecretManagerServiceClient</code> is not in classpath
 * or no GcpProjectIdProvider bean is available.
 */
@Slf4j
public class ProxySecretClientCredAuthTokenProviderFactory implements AuthTokenProviderFactory {

    /**
     * Probed by name, so a missing Secret Manager library shows up as a ClassNotFoundException
     * inside createWithClientCredentialsFromSecretManager.
     */
    public static final String SECRET_MANAGER_AVAILABILITY_CLASS_NAME = "com.google.cloud.secretmanager.v1.SecretManagerServiceClient";
    /**
     * Appears only in log and exception messages.
     */
    private static final String SECRET_MANAGER_DEPENDENCY = "com.google.cloud:google-cloud-secretmanager";

    @NonNull
    private final ApplicationContext applicationContext;
    @NonNull
    private final ClientCredentialsAuthTokenProviderFactory factory;
    @NonNull
    private final SecretReader secretReader;
    /**
     * Built once in the constructor from the same context and factory, so the fallback path needs
     * no extra wiring.
     */
    private final ProxyClientCredentialsAuthTokenProviderFactory proxyFactory;

    public ProxySecretClientCredAuthTokenProviderFactory(@NonNull ApplicationContext applicationContext,
            @NonNull ClientCredentialsAuthTokenProviderFactory factory, @NonNull SecretReader secretReader) {
        this.applicationContext = applicationContext;
        this.factory = factory;
        this.secretReader = secretReader;
        this.proxyFactory = new ProxyClientCredentialsAuthTokenProviderFactory(applicationContext, factory);
    }

    @Override
    public AuthTokenProvider create(Map<String, String> params) {
        // containsKey tests only whether the key is present, so an entry with a null value still
        // takes the secret path. Otherwise the params go unchanged to the proxy.
        return params.containsKey("secretKey") ? createWithClientCredentialsFromSecretManager(params) : proxyFactory.create(params);
    }

    private AuthTokenProvider createWithClientCredentialsFromSecretManager(Map<String, String> params) {
        GcpProjectIdProvider gcpProjectIdProvider;
        try {
            // Looks the bean up by type; NoSuchBeanDefinitionException covers the case where none
            // is defined.
            gcpProjectIdProvider = applicationContext.getBean(GcpProjectIdProvider.class);
        } catch (NoSuchBeanDefinitionException e) {
            // The exception is the argument after the single placeholder's value, so SLF4J logs it
            // with its stack trace.
            log.error(
                    "service client definition contains {}. It supposes that GcpProjectIdProvider bean is available. " +
                            "Please add the following dependency to solve the issue: " +
                            "implementation \"org.springframework.cloud:spring-cloud-gcp-starter\"",
                    "secretKey",
                    e
            );
            throw new ServiceClientRuntimeException(
                    "Unable to read clientId and clientSecret from GCP secret manager. " +
                            "GCP project id of SecretManager is unavailable",
                    e
            );
        }

        try {
            // Passing false for initialize checks that the class is present through this class's
            // loader without running its static initializers.
            Class.forName(SECRET_MANAGER_AVAILABILITY_CLASS_NAME, false, getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            log.error(
                    "service client definition contains {}. " +
                            "It supposes that {} is in classpath. " +
                            "Please add the following dependency to solve the issue: " +
                            "implementation \"{}\"",
                    "secretKey",
                    SECRET_MANAGER_AVAILABILITY_CLASS_NAME,
                    SECRET_MANAGER_DEPENDENCY
            );
            throw new ServiceClientRuntimeException(
                    "Unable to read clientId and clientSecret from GCP secret manager. " +
                            SECRET_MANAGER_DEPENDENCY + " is absent in classpath.", e
            );
        }

        // A new factory is made on every call, with the project id read at that moment. It
        // receives the same params map, secretKey included.
        return new SecretAuthTokenProviderFactory(
                gcpProjectIdProvider.getProjectId(),
                factory,
                secretReader
        ).create(params);
    }
}
