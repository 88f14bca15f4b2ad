package com.belberen.moca.common.config.bootstrap;

import com.google.common.base.Preconditions;
import com.belberen.moca.common.config.bootstrap.support.provider.ModuleName;
import com.belberen.moca.common.config.bootstrap.support.provider.ModuleProvider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

/**
 * Provides utility methods for accessing functionality common to both
 * webservice and non-webservice modules.
 * 
 */
abstract class Bootstrapper implements ModuleProvider {

    /**
     * Default public constructor for <code>Bootstrapper</code>.
     * Uses the singleton <code>BootstrapperRegistry</code> instance.
     */
    public Bootstrapper() {
        _registry = BootstrapperRegistry.getInstance();
    }
    
    /**
     * Constructor to allow for injection of a specific registry. 
     * This is not intended to be used by developers and should only be
     * used for testing purposes.
     * 
     * @param registry - an instance of a <code>BootstrapperRegistry</code>
     */
    Bootstrapper(BootstrapperRegistry registry) {
        // A null registry fails here with a NullPointerException, so a bad test setup is caught at
        // construction rather than on first use.
        _registry = Preconditions.checkNotNull(registry);
    }
    
    /**
     * Obtains the <i>root context</i> for the specified module name. If called
     * before {@link RootBootstrapper#getRootContext()} will return
     * <code>null</code>.
     * 
     * @param moduleName - the name of the module whose context should
     *          be obtained
     * @return the <i>root context</i>
     */
    public static AnnotationConfigWebApplicationContext getContextForModule(ModuleName moduleName) {
        // Static, so it always reads the singleton registry, never a registry injected through the
        // constructor; lookups made through this path ignore a test registry.
        return BootstrapperRegistry.getInstance().getContextForModule(moduleName);
    }
    
    /**
     * Provides a convenience method for concrete implementations to determine
     * if the application context has already been set up for <b>this</b> 
     * specific module. It is recommended that this method be used to drive
     * logic in {@link ApplicationContextAware#setApplicationContext(ApplicationContext)}
     * 
     * @return <code>true</code> if the module's context has already been
     *      registered, <code>false</code> if not.
     */
    protected boolean isModuleRegistered() {
        // Keyed by forModuleName(), so two bootstrappers reporting the same module name share one
        // registration and the second one sees itself as already registered.
        return _registry.isModuleRegistered(forModuleName());
    }
    
    /**
     * Retrieves the <i>root context</i> for <b>this</b> specific 
     * module. Typically this is not intended to be used by developers 
     * but rather internally in {@link ApplicationContextAware#setApplicationContext(ApplicationContext)}
     * 
     * @return the root context for this specific module or <code>null</code>
     *              if the context has not yet been registered
     */
    protected AnnotationConfigWebApplicationContext getModuleContext() {
        // Returns null until some bootstrapper has registered a context under this module's name.
        return _registry.getModuleContext(forModuleName());
    }
    
    /**
     * Registers a fully configured context with the underlying
     * bootstrapper registry so it can be made available for use later on
     * 
     * @param name - the name of the module being registered
     * @param context - the fully configured <code>ApplicationContext</code>
     */
    protected void registerConfiguredModule(ModuleName name, AnnotationConfigWebApplicationContext context) {
        // The registry keeps only the last context per name; registering the same name again
        // replaces the earlier context.
        _registry.registerConfiguredModule(name, context);
    }

    /**
     * Obtains the Spring configuration classes for <b>this</b> module that
     * are <i>registered</i> with the underlying {@link BootstrapperRegistry}.
     * Note that <b>this</b> method does not provide the Spring configuration
     * classes provided by the {@link SpringConfigProvider} for <b>this</b>
     * module.
     * 
     * @return an array of all Spring configuration classes or an array of
     *             the size <code>0</code> if no providers provide configs for 
     *             this module.
     */
    protected Class<?>[] getSpringConfigsForModule() {
        // Only configs from scanned providers for this module are returned; configs from this
        // instance's own provideSpringConfigs() are left out.
        return _registry.getSpringConfigsForModule(forModuleName());
    }
    
    /**
     * Initialize the <code>Bootstrapper</code>
     */
    protected void init() {
        BootstrapUtils.init(log, forModuleName());
    }
    
    /**
     * Traces the classpath logging useful information
     * 
     * @throws BeansException
     *             if one of the references to an important class instance is null
     */
    protected void traceClasspath() throws BeansException {
        // Any BeansException raised by the utility passes through to the caller unchanged.
        BootstrapUtils.traceClasspath(log);
    }
    
    /** Variable <code>log</code> for logging */
    private static final Logger log = LogManager.getLogger();
    
    /** Variable <code>_registry</code> for the underlying registry */
    private final BootstrapperRegistry _registry;
}
