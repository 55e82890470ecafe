package com.syratec.service.client.config;

import com.syratec.service.client.annotation.EnableServiceClients;
import com.syratec.service.client.annotation.ServiceClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.annotation.AnnotatedBeanDefinition;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionReaderUtils;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.annotation.ImportBeanDefinitionRegistrar;
import org.springframework.core.type.AnnotationMetadata;
import org.springframework.core.type.ClassMetadata;
import org.springframework.core.type.classreading.MetadataReader;
import org.springframework.core.type.classreading.MetadataReaderFactory;
import org.springframework.core.type.filter.AbstractClassTestingTypeFilter;
import org.springframework.core.type.filter.AnnotationTypeFilter;
import org.springframework.core.type.filter.TypeFilter;
import org.springframework.util.Assert;
import org.springframework.util.ClassUtils;

/**
 * Used in pair with {@link #registerBeanDefinitions} it allows to perform a deferred scan and
 * {@link org.springframework.context.annotation.Bean} creation for types annotated with {@link com.syratec.service.client.annotation.ServiceClient}.
 *
 * @see ImportBeanDefinitionRegistrar
 */
@Slf4j
public class RetrofitClientInitializer implements ImportBeanDefinitionRegistrar, BeanFactoryAware {

    private static final String BASE_PACKAGE_MSG = "Base packages: {}";

    private BeanFactory beanFactory;

    /**
     * Spring calls setBeanFactory before this method, so beanFactory is already set here. The
     * metadata belongs to the class that triggered the import.
     */
    @Override
    public void registerBeanDefinitions(AnnotationMetadata importingClassMetadata,
                                        BeanDefinitionRegistry registry) {

        initializeRetrofitClients(importingClassMetadata, registry);
    }

    /**
     * Scans registered annotated interfaces and adds them to the {@code registry} as retrofitted interfaces
     * to allow generation of later implementation
     *
     * @param metadata Collected metadata information about annotated type information
     * @param registry Registry having all {@link org.springframework.context.annotation.Bean} definitions
     */
    private void initializeRetrofitClients(AnnotationMetadata metadata, BeanDefinitionRegistry registry) {
        log.trace("Initializing retrofit beans...");

        // The cast holds because getBeanDefinitions only collects AnnotatedBeanDefinition
        // instances.
        List<AnnotatedBeanDefinition> annotatedBeanDefinitions = getBeanDefinitions(metadata).stream()
                .map(beanDefinition -> (AnnotatedBeanDefinition) beanDefinition)
                .collect(Collectors.toList());

        // When the registrar runs more than once, for example from several importing classes,
        // definitions are appended to the one existing holder. No second holder is registered.
        // getBean instantiates that holder at this point.
        if (beanFactory.containsBean(ServiceClientAnnotationDefinitions.class.getName())) {
            ServiceClientAnnotationDefinitions serviceClientAnnotationDefinitions =
                    (ServiceClientAnnotationDefinitions) beanFactory
                    .getBean(ServiceClientAnnotationDefinitions.class.getName());
            serviceClientAnnotationDefinitions.getAnnotatedBeanDefinitions().addAll(annotatedBeanDefinitions);
        } else {
            // On the first run, the list is injected through the "annotatedBeanDefinitions"
            // property. The holder is registered as primary under its class name, with the alias
            // "RetrofitClientConfiguration".
            BeanDefinitionBuilder definitionBuilder = BeanDefinitionBuilder.genericBeanDefinition(ServiceClientAnnotationDefinitions.class);
            definitionBuilder.addPropertyValue("annotatedBeanDefinitions", annotatedBeanDefinitions);
            String alias = "RetrofitClientConfiguration";
            AbstractBeanDefinition beanDef = definitionBuilder.getBeanDefinition();
            beanDef.setPrimary(true);
            BeanDefinitionHolder holder = new BeanDefinitionHolder(beanDef, ServiceClientAnnotationDefinitions.class.getName(), new String[]{alias});
            BeanDefinitionReaderUtils.registerBeanDefinition(holder, registry);
        }
    }

    /**
     * Creates a scanner instance to detect right annotated interfaces ({@link com.syratec.service.client.annotation.ServiceClient
     * ServiceClient.class}).
     *
     * @return Preconfigured {@link ClassPathScanningCandidateComponentProvider} instance
     */
    protected ClassPathScanningCandidateComponentProvider getScanner() {
        // Default filters are off, so only the include filters added in getBeanDefinitions apply.
        // A candidate is any independent type that is not an annotation, whatever other
        // annotations it carries; a class is then rejected by the Assert in getBeanDefinitions.
        return new ClassPathScanningCandidateComponentProvider(false) {
            @Override
            protected boolean isCandidateComponent(AnnotatedBeanDefinition beanDef) {
                return beanDef.getMetadata().isIndependent()
                        && !beanDef.getMetadata().isAnnotation();
            }
        };
    }

    /**
     * Retrieves all packages to be scanned for available retrofitted interfaces. If none of the packages defined using
     * {@link com.syratec.service.client.annotation.EnableServiceClients#value() value} or
     * {@link com.syratec.service.client.annotation.EnableServiceClients#basePackages() basePackages} the package
     * of the annotated class will be scanned.
     *
     * @param metaData Annotated metadata information for the root annotated class
     * @return A set with all base packages marked for search
     */
    protected Set<String> getBasePackages(AnnotationMetadata metaData) {
        Map<String, Object> attributes = metaData
                .getAnnotationAttributes(EnableServiceClients.class.getCanonicalName());

        // value and basePackages are merged into one set. Duplicates collapse and blank entries
        // are dropped.
        Set<String> basePackages = new HashSet<>();
        if (attributes.get("value") != null) {
            log.debug(BASE_PACKAGE_MSG, attributes.get("value"));
            for (String pkg : (String[]) attributes.get("value")) {
                if (StringUtils.isNotBlank(pkg)) {
                    basePackages.add(pkg);
                }
            }
        }
        if (attributes.get("basePackages") != null) {
            for (String pkg : (String[]) attributes.get("basePackages")) {
                if (StringUtils.isNotBlank(pkg)) {
                    basePackages.add(pkg);
                }
            }
        }
        // When no package is given, the importing class's own package is used, e.g.
        // com.example.App gives com.example.
        if (basePackages.isEmpty()) {
            basePackages.add(ClassUtils.getPackageName(metaData.getClassName()));
        }

        log.trace(BASE_PACKAGE_MSG, basePackages);
        return basePackages;
    }

    /**
     * Combines a set of interface bean definitions. If {@link com.syratec.service.client.annotation.EnableServiceClients#clients() clients}
     * property is used, only those packages and client definitions will be used as part of the scan, else all available
     * packages and theirs annotated interfaces will be found.
     *
     * @param metadata Provides metadata information for the main application class
     * @return All available annotations bean definitions considered for the processing
     */
    protected List<BeanDefinition> getBeanDefinitions(AnnotationMetadata metadata) {
        Map<String, Object> attrs = metadata
                .getAnnotationAttributes(EnableServiceClients.class.getName());
        ClassPathScanningCandidateComponentProvider scanner = getScanner();
        final Class<?>[] retrofitClients = attrs != null ? (Class<?>[]) attrs.get("clients") : null;
        final AnnotationTypeFilter annotationTypeFilter = new AnnotationTypeFilter(ServiceClient.class);
        final Set<String> basePackages;
        // With no clients listed, every @ServiceClient interface under the base packages is picked
        // up.
        if (retrofitClients == null || retrofitClients.length == 0) {
            scanner.addIncludeFilter(annotationTypeFilter);
            basePackages = getBasePackages(metadata);
        } else {
            final Set<String> clientClasses = new HashSet<>();
            basePackages = new HashSet<>();
            // Each listed client's package is scanned once, even when several clients share a
            // package. The filter then narrows the results to exactly the listed classes.
            for (Class<?> clazz : retrofitClients) {
                basePackages.add(clazz.getPackage().getName());
                clientClasses.add(clazz.getCanonicalName());
            }
            log.trace(BASE_PACKAGE_MSG, basePackages.toString());
            AbstractClassTestingTypeFilter filter = new AbstractClassTestingTypeFilter() {
                @Override
                protected boolean match(ClassMetadata metadata) {
                    // Class metadata names nested types with '$', while canonical names use '.'.
                    // For example, com.x.Outer$Api becomes com.x.Outer.Api, so it can match
                    // clientClasses.
                    String cleaned = metadata.getClassName().replaceAll("\\$", ".");
                    return clientClasses.contains(cleaned);
                }
            };
            // A class must be both listed in clients and annotated with @ServiceClient.
            scanner.addIncludeFilter(
                    new ClientClassesFilter(Arrays.asList(filter, annotationTypeFilter)));
        }
        List<BeanDefinition> beanDefinitions = new ArrayList<>();
        for (String basePackage : basePackages) {
            Set<BeanDefinition> candidateComponents = scanner.findCandidateComponents(basePackage);
            for (BeanDefinition candidateComponent : candidateComponents) {
                if (candidateComponent instanceof AnnotatedBeanDefinition) {
                    // verify annotated class is an interface
                    AnnotatedBeanDefinition beanDefinition = (AnnotatedBeanDefinition) candidateComponent;
                    AnnotationMetadata annotationMetadata = beanDefinition.getMetadata();
                    // Throws IllegalArgumentException, which stops startup, when a non-interface
                    // gets through the filters.
                    Assert.isTrue(annotationMetadata.isInterface(),
                            "@ServiceClient can only be on an interface");
                    beanDefinitions.add(beanDefinition);
                }
            }
        }

        return beanDefinitions;
    }

    @Override
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException {
        this.beanFactory = beanFactory;
    }

    /**
     * Matches only when every delegate matches, and stops at the first mismatch. An empty delegate
     * list matches every class.
     */
    @AllArgsConstructor
    private static class ClientClassesFilter implements TypeFilter {

        private final List<TypeFilter> delegates;

        @Override
        public boolean match(MetadataReader metadataReader, MetadataReaderFactory metadataReaderFactory)
                throws IOException {
            for (TypeFilter filter : delegates) {
                if (!filter.match(metadataReader, metadataReaderFactory)) {
                    return false;
                }
            }
            return true;
        }
    }
}
