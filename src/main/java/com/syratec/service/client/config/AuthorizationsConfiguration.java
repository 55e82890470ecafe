/*
 * Registers the named AuthTokenProviderFactory beans that RetrofitClientAutoConfiguration collects
 * into one map, where each bean name and each alias becomes a lookup key. The staticToken, fat2cat
 * and fatHolder factories are registered unconditionally, while contextFat and contextCat need
 * ExecutionContextHolder on the classpath. The provisioning and s2s names each get one of two
 * variants, chosen by whether the Secret Manager client class is present. Without that class a
 * plain client-credentials proxy is built; with it a secret-based proxy is built that also takes
 * the SecretReader bean.
 */
package com.syratec.service.client.config;

import com.syratec.service.client.auth.AuthTokenProviderFactory;
import com.syratec.service.client.auth.ContextCatAuthTokenProvider;
import com.syratec.service.client.auth.ContextFatAuthTokenProvider;
import com.syratec.service.client.auth.DomainFat;
import com.syratec.service.client.auth.FatProvider;
import com.syratec.service.client.auth.ProxyClientCredentialsAuthTokenProviderFactory;
import com.syratec.service.client.auth.ProxySecretClientCredAuthTokenProviderFactory;
import com.syratec.service.client.auth.StaticAuthTokenProvider;
import com.syratec.service.client.auth.fat2cat.FatAuthTokenProvider;
import com.syratec.service.client.auth.fat2cat.FatToCatAuthTokenProviderFactory;
import com.syratec.service.client.auth.ser2cloudser.ClientCredentialsAuthUtils;
import com.syratec.service.client.auth.ser2cloudser.GcpSecretManagerReader;
import com.syratec.service.client.auth.ser2cloudser.SecretReader;

import java.util.Map;
import java.util.function.Supplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Configure {@link org.springframework.context.annotation.Bean} for all available {@link AuthTokenProviderFactory
 * AuthTokenProviderFactories}.
 */
@Configuration
public class AuthorizationsConfiguration {

    /**
     * Injected before the bean methods below run, which use it for the provisioning and s2s inner
     * factories; the placeholder has no default, so an absent spring.application.name fails
     * startup.
     */
    @Value("${spring.application.name}")
    private String appName;

    @Bean("staticToken")
    public AuthTokenProviderFactory staticAuthTokenProviderFactory() {
        return new StaticAuthTokenProvider.Factory();
    }

    /**
     * Skipped unless ExecutionContextHolder can be loaded, in which case the contextFat key never
     * reaches the factory map.
     */
    @ConditionalOnClass(
            name = "com.syratec.service.commons.context.ExecutionContextHolder"
    )
    @Bean("contextFat")
    public AuthTokenProviderFactory contextFatAuthTokenProviderFactory() {
        return new ContextFatAuthTokenProvider.Factory();
    }

    /**
     * Has the same class condition as contextFat, so the two keys are present or absent together.
     */
    @ConditionalOnClass(
            name = "com.syratec.service.commons.context.ExecutionContextHolder"
    )
    @Bean("contextCat")
    public AuthTokenProviderFactory contextCatAuthTokenProviderFactory() {
        return new ContextCatAuthTokenProvider.Factory();
    }

    /**
     * Active only when the Secret Manager client class is missing, while the secret-based method
     * below has the opposite condition, so just one bean named provisioning is registered.
     */
    @ConditionalOnMissingClass("com.google.cloud.secretmanager.v1.SecretManagerServiceClient")
    @Bean("provisioning")
    public AuthTokenProviderFactory provisioningAuthTokenProviderFactory(
            ApplicationContext applicationContext) {
        return new ProxyClientCredentialsAuthTokenProviderFactory(
                applicationContext,
                ClientCredentialsAuthUtils.createProvisioningBasedFactory(appName));
    }

    /**
     * The first name is the bean name and s2s is an alias;
     * RetrofitClientAutoConfiguration.withAliases adds the alias as a second key for the same
     * factory.
     */
    @ConditionalOnMissingClass("com.google.cloud.secretmanager.v1.SecretManagerServiceClient")
    @Bean({"ser2cloudSer", "s2s"})
    public AuthTokenProviderFactory s2sAuthTokenProviderFactory(
            ApplicationContext applicationContext) {
        return new ProxyClientCredentialsAuthTokenProviderFactory(
                applicationContext,
                ClientCredentialsAuthUtils.createS2SBasedFactory(appName));
    }

    /**
     * Feeds the secret-based variants; ConditionalOnMissingBean lets a SecretReader bean supplied
     * by the application take the place of GcpSecretManagerReader.
     */
    @ConditionalOnClass(
            name = "com.google.cloud.secretmanager.v1.SecretManagerServiceClient"
    )
    @ConditionalOnMissingBean
    @Bean
    public SecretReader secretReader() {
        return new GcpSecretManagerReader();
    }

    /**
     * Wraps the same provisioning-based inner factory as the plain variant and adds the
     * SecretReader.
     */
    @ConditionalOnClass(
            name = "com.google.cloud.secretmanager.v1.SecretManagerServiceClient"
    )
    @Bean("provisioning")
    public AuthTokenProviderFactory provisioningSecretBasedAuthTokenProviderFactory(
            ApplicationContext applicationContext,
            SecretReader secretReader) {
        return new ProxySecretClientCredAuthTokenProviderFactory(
                applicationContext,
                ClientCredentialsAuthUtils.createProvisioningBasedFactory(appName),
                secretReader);
    }

    /**
     * Registered under the same bean name and alias as the plain s2s variant, which it replaces
     * when the Secret Manager class is present.
     */
    @ConditionalOnClass(
            name = "com.google.cloud.secretmanager.v1.SecretManagerServiceClient"
    )
    @Bean({"ser2cloudSer", "s2s"})
    public AuthTokenProviderFactory s2sSecretBasedAuthTokenProviderFactory(
            ApplicationContext applicationContext,
            SecretReader secretReader) {
        return new ProxySecretClientCredAuthTokenProviderFactory(
                applicationContext,
                ClientCredentialsAuthUtils.createS2SBasedFactory(appName),
                secretReader);
    }

    /**
     * Both maps are optional, so with no matching beans Spring passes null and the factory
     * receives that null.
     */
    @Bean("fat2cat")
    public AuthTokenProviderFactory fatToCatAuthTokenProviderFactory(
            @Autowired(required = false) Map<String, FatProvider> fatProviders,
            @Autowired(required = false) Map<String, Supplier<DomainFat>> domainFatProviders) {
        return new FatToCatAuthTokenProviderFactory(fatProviders, domainFatProviders);
    }

    @Bean("fatHolder")
    public AuthTokenProviderFactory fatAuthTokenProviderFactory() {
        return new FatAuthTokenProvider.Factory();
    }
}
