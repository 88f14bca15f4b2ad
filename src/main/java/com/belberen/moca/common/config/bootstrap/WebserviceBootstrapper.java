package com.belberen.moca.common.config.bootstrap;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.belberen.moca.common.config.bootstrap.support.provider.JacksonSubtypeProvider;
import com.belberen.moca.common.config.bootstrap.support.provider.SpringConfigProvider;
import com.belberen.moca.common.config.bootstrap.support.scanner.MocaComponentScanner;
import com.belberen.moca.common.config.bootstrap.support.scanner.ModuleProviderScanner;
import com.belberen.moca.servlet.spring.postprocessors.ApplicationContextPostProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

/**
 * Provides the common base functionality for all webservice module
 * bootstrappers. Implementations should call into {@link #setApplicationContext(ApplicationContext)}
 * as part of the classes {@link ApplicationContextAware} support.
 * 
 * @see #setApplicationContext(ApplicationContext)
 * 
 */
public abstract class WebserviceBootstrapper extends Bootstrapper 
    implements ApplicationContextAware, SpringConfigProvider,
               JacksonSubtypeProvider {

    /**
     * Manually bootstraps the context with any provided parent
     * @param parentCtx - can be <code>null</code> to indicate <b>no</b> parent context
     */
    public AnnotationConfigWebApplicationContext manuallyBootstrapContext(AnnotationConfigApplicationContext parentCtx) {
        AnnotationConfigWebApplicationContext ctx = new AnnotationConfigWebApplicationContext();
        // A null parent is accepted and means the module context stands alone.
        ctx.setParent(parentCtx);
        setApplicationContext(ctx);
        return ctx;
    }

    
    /**
     * Implementations should provide their own Spring configuration classes
     * to be registered as part of this class' implementation of
     * {@link ApplicationContextAware#setApplicationContext(ApplicationContext)}
     * 
     * @return the Spring configuration classes; can be an array of size 0
     * 
     * @see ApplicationContextAware#setApplicationContext(ApplicationContext)
     */
    @Override
    public abstract Class<?>[] provideSpringConfigs();
    
    /**
     * Called during the Spring container's life cycle, generally on container
     * start. This method will bootstrap and configure the context for this
     * module's functionality. Calling this method is <code>idempotent</code>
     * for the same module: if a context has already been registered for the
     * module name implemented in {@link #forModuleName()}, the call is ignored.
     * Otherwise the context must be an instance of
     * {@link AnnotationConfigWebApplicationContext}; it is registered for this
     * module and then configured.
     * 
     * @param ac - the application context to configure
     * @throws BeansException 
     *     - if there was any sort of failure in registration of spring configuration
     *          classes with the context
     *     
     * @throws IllegalArgumentException 
     *     - if the context is <code>null</code> or itself is not an instance of
     *          {@link AnnotationConfigWebApplicationContext}
     *  
     * @see ApplicationContextAware#setApplicationContext(ApplicationContext)
     */
    @Override
    public void setApplicationContext(ApplicationContext ac) throws BeansException {
        // The check comes before the type test, so once the module is registered, any argument,
        // including null or a non-annotation context, is ignored without error.
        if (isModuleRegistered()) {
            return;
        } 
        // A null context also fails this test, so null is reported through
        // IllegalArgumentException.
        if (!(ac instanceof AnnotationConfigWebApplicationContext)) {
            throw new IllegalArgumentException("Provided application context must be annotation based");
        }
        
        // initialize things for ourselves
        registerConfiguredModule(forModuleName(), (AnnotationConfigWebApplicationContext)ac);
        // The context is registered before configuration, so if a later step throws, the module
        // still counts as registered and repeat calls return early without retrying.
        init();
        performContextConfig((AnnotationConfigWebApplicationContext)ac);
    }

    /**
     * Performs the actual configuration of the context after all validation-like things
     * have been successfully verified. This includes calling spring configuration providers,
     * scanning for moca components, etc.
     * 
     * @param context - the context to be configured
     * 
     * @throws BeansException if there was an error
     */
    protected void performContextConfig(
            AnnotationConfigWebApplicationContext context) throws BeansException {
        final Class<?>[] webserviceSpringConfigs = this.provideSpringConfigs();
        
        if (webserviceSpringConfigs.length > 0) {
            log.info("Webservice module {} provides {} of its own spring config classes.", forModuleName(), webserviceSpringConfigs.length);
        }
        
        //bring in the configs for the extensible module
        final Class<?>[] springConfigOverrides = getSpringConfigsForModule();
        
        log.info("Getting moca components needed for bootstrapping webservice module...");
        // Order matters: scanned components come first, then the module's own configs, then
        // overrides from other providers, so an override is registered last and can replace
        // earlier bean definitions.
        final List<Class<?>> mocaComponents = mocaComponentScanner.getMocaComponents();
        log.info("Found {} moca components to register for module {}.", mocaComponents.size(), forModuleName());
        
        final List<Class<?>> componentsToRegister = new ArrayList<Class<?>>();
        componentsToRegister.addAll(mocaComponents);
        componentsToRegister.addAll(Arrays.asList(webserviceSpringConfigs));
        componentsToRegister.addAll(Arrays.asList(springConfigOverrides));
        
        // With nothing to register, refresh is skipped, yet the objectMapper lookup below still
        // runs; in that case the context must already be refreshed and hold that bean.
        if (!componentsToRegister.isEmpty()) {
            log.info("Registering {} spring components for module {}...", componentsToRegister.size(), forModuleName());
            context.register(componentsToRegister.toArray(new Class<?>[componentsToRegister.size()]));
            context.refresh();
        }
        // Subtypes are added only after the refresh, when the objectMapper bean exists.
        registerJacksonSubtypes(context);
        // Post-processing runs last, so processors see a refreshed context with Jackson subtypes
        // already registered.
        performPostProcessing(context);
    }
    
    /**
     * Uses the instance of {@link ApplicationContextPostProcessor}s, 
     * retrieved through injection of all instance of the class found
     * and registered in the context, to do any post-processing. This
     * method should be called near the end of context configuration.
     * 
     * @param context - the context whose post processors are run
     */
    protected void performPostProcessing(ApplicationContext context) {
        Collection<ApplicationContextPostProcessor> postProcessors =
                context.getBeansOfType(ApplicationContextPostProcessor.class).values();
        
        log.debug("Spring found " + postProcessors.size() + " ApplicationContextPostProcessors");
        
        for(ApplicationContextPostProcessor postProcessor : postProcessors) {
            log.debug("Processing " + postProcessor.getClass().getSimpleName());
            postProcessor.postProcess(context);
        }
    }
    
    /**
     * Helper to register subtypes with the context's <code>objectMapper</code> bean
     * 
     * @param context - the context holding the <code>objectMapper</code> bean
     */
    protected void registerJacksonSubtypes(ApplicationContext context) {
        // Spring's getBean throws NoSuchBeanDefinitionException itself when no bean named
        // objectMapper exists.
        ObjectMapper mapper = context.getBean("objectMapper", ObjectMapper.class);

        if (mapper == null) {
            throw new NoSuchBeanDefinitionException(this.getClass().getCanonicalName() +
                " expected to find an instance of " + ObjectMapper.class.getCanonicalName() +
                "in the spring context.");
        }
        
        mapper.registerSubtypes(getJacksonSubtypes());
    }

    /**
     * Retrieves all of the subtyped afforded to by the following sources:
     * <ul>
     *    <li>{@link #provideJacksonSubtypes()}</li>
     *    <li> {@link JacksonSubtypeProvider} which have the same associated 
     *    {@link ModuleName}s as provided by {@link #forModuleName()}</li>
     * </ul>
     * @return an array of subtypes
     */
    protected NamedType[] getJacksonSubtypes() {
        log.info("Gathering Jackson subtype information for module {}...", forModuleName());
        final List<NamedType> jacksonSubtypes = new ArrayList<NamedType>();
        
        // This module's own subtypes come first; subtypes from scanned providers for the same
        // module are appended after them.
        jacksonSubtypes.addAll(Arrays.asList(provideJacksonSubtypes()));
        
        log.info("{} provides the following base Jackson subtype mappings:", this.getClass().getCanonicalName());
        for(NamedType baseJacksonSubtype : jacksonSubtypes) {
            log.info("Subtype[{}], mapped to[{}]" , baseJacksonSubtype.getType().getCanonicalName(), baseJacksonSubtype.getName());
        }
        
        // Bootstrappers are excluded so this bootstrapper's own subtypes, already added above, are
        // not found again through the scan.
        jacksonSubtypeProviderScanner.excludeTypesOf(Bootstrapper.class);
        
        log.info("Getting {} for module {}...", JacksonSubtypeProvider.class.getSimpleName(), forModuleName());
        final List<JacksonSubtypeProvider> jacksonSubtypeProviders = jacksonSubtypeProviderScanner.getProvidersForModule(forModuleName());
        
        final List<NamedType> foundNamedSubtypes = new ArrayList<NamedType>();
        
        for (JacksonSubtypeProvider provider : jacksonSubtypeProviders) {
            // Assumes providers never return null arrays; a null would throw on the next line.
            final NamedType[] subtypes = provider.provideJacksonSubtypes();
            log.info("Found {} subtypes provided by {}:", subtypes.length, provider.getClass().getCanonicalName());
            
            if (log.isInfoEnabled()) {
                for(final NamedType baseJacksonSubtype : subtypes) {
                    log.info("Subtype[{}], mapped to[{}]" , baseJacksonSubtype.getType().getCanonicalName(), baseJacksonSubtype.getName());
                }
            }
            
            foundNamedSubtypes.addAll(Arrays.asList(subtypes));
        }
        
        
        jacksonSubtypes.addAll(foundNamedSubtypes);
        
        return jacksonSubtypes.toArray(new NamedType[jacksonSubtypes.size()]);
    }
    
    /**
     * For setting the moca component scanner
     */
    public void setMocaComponentScanner(MocaComponentScanner scanner) {
        this.mocaComponentScanner = scanner;
    }
    
    /**
     * Setter method for the {@link JacksonSubtypeProvider} scanner. Primarily
     * this is used for setting up scanners for testing.
     * 
     * @param scanner - the scanner implementation to use
     */
    public void setJacksonSubtypeProviderScanner(ModuleProviderScanner<JacksonSubtypeProvider> scanner) {
        jacksonSubtypeProviderScanner = scanner;
    }
    
    /** Scanner for the {@link JacksonSubtypeProvider}s of a module */
    private ModuleProviderScanner<JacksonSubtypeProvider> jacksonSubtypeProviderScanner = 
            new ModuleProviderScanner<JacksonSubtypeProvider>(JacksonSubtypeProvider.class);
    
    /** Scanner for moca components */
    private MocaComponentScanner mocaComponentScanner = new MocaComponentScanner();
    /** Variable to log messages, etc */
    private static final Logger log = LogManager.getLogger();

}
