package com.belberen.moca.common.config.bootstrap;

import com.belberen.moca.common.config.bootstrap.support.provider.ModuleName;
import com.belberen.moca.common.config.bootstrap.support.provider.SpringConfigProvider;
import com.belberen.moca.common.config.bootstrap.support.scanner.ModuleProviderScanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;

/**
 * Provides a registry for keeping track of all of the various {@link ModuleName}s
 * and their corresponding contexts.
 * 
 */
class BootstrapperRegistry {

    /**
     * Convenience method for grabbing the singleton instance.
     * 
     * @return a fully constructed <code>BootstrapperRegistry</code>
     */
    public static BootstrapperRegistry getInstance() {
        // Eagerly created when the class loads, so every caller of getInstance() shares one
        // registry and one set of registered contexts.
        return INSTANCE;
    }
    
    /**
     * Private constructor.
     */
    private BootstrapperRegistry() {}
    
    /**
     * Obtains the <i>root context</i> for the specified module name. If called
     * before {@link RootBootstrapper#getRootContext()} will return
     * <code>null</code>.
     * 
     * @param moduleName - the name of the module whose context should
     *          be obtained
     * @return the <i>root context</i>
     */
    public AnnotationConfigWebApplicationContext getContextForModule(ModuleName moduleName) {
        // Returns null until a context is put under this name; the backing ConcurrentHashMap
        // rejects a null key, so a null module name throws here rather than returning null.
        return _configuredModules.get(moduleName);
    }
    
    /**
     * Convenience method to quickly check for the presence of a context
     * for a given module
     * 
     * @param moduleName - the name of the module to check
     * 
     * @return <code>true</code> if the module is registered, <code>false</code>
     *              if not
     */
    protected boolean isModuleRegistered(ModuleName moduleName) {
        return _configuredModules.containsKey(moduleName);
    }
    
    /**
     * Retrieves the context for the corresponding module name.
     * 
     * @param moduleName - the custom identifier for this module
     * 
     * @return the <i>root context</i> for the given module or <code>null</code>
     *              if there is no registration for the passed in module
     */
    protected AnnotationConfigWebApplicationContext getModuleContext(ModuleName moduleName) {
        return _configuredModules.get(moduleName);
    }
    
    /**
     * Registers a module against a fully configured context.
     * 
     * @param name - the name of the module being registered
     * @param context - the fully configured context, <code>AnnotationConfigWebApplicationContext</code>,
     *          for the given module being registered
     */
    protected void registerConfiguredModule(ModuleName name, AnnotationConfigWebApplicationContext context) {
        // Replaces any context already stored under this name. A null name or null context throws
        // a NullPointerException from the ConcurrentHashMap.
        _configuredModules.put(name, context);    
    }
    
    /**
     * Retrieves the spring configurations to be registered with and 
     * potentially override any default beans from the
     * {@link SpringConfigProvider}s found for the given module.
     * 
     * @param moduleName - the name of the module whose configs are gathered
     * @return an array of spring configs or and array of size 0 if no
     *              providers were found
     */
    protected Class<?>[] getSpringConfigsForModule(ModuleName moduleName) {
        _logger.info("Gathering all {} for module {}...", SpringConfigProvider.class.getSimpleName(), moduleName);
        
        // Bootstrappers are kept out of the scan so their own configs are not gathered twice,
        // since each one already supplies its configs directly.
        _springConfigProviderScanner.excludeTypesOf(Bootstrapper.class);
        
        final List<SpringConfigProvider> springConfigProviders = _springConfigProviderScanner.getProvidersForModule(moduleName);
        
        final List<Class<?>> foundSpringConfigs = new ArrayList<Class<?>>();
        
        for (SpringConfigProvider provider : springConfigProviders) {
            final Class<?>[] configs = provider.provideSpringConfigs();
            
            // Assumes provideSpringConfigs() never returns null; a null array would throw here.
            _logger.info("Found {} spring config classes provided by {}:", configs.length, provider.getClass().getCanonicalName());
            if (_logger.isInfoEnabled()) {
                for (Class<?> springConfig : configs) {
                    String extendsFrom = "";
                    // getSuperclass() is null for interfaces and primitives, so such a config
                    // class would throw on the next line; config classes are expected to be
                    // ordinary classes.
                    final Class<?> superclass = springConfig.getSuperclass();
                    if (superclass.isAnnotationPresent(Configuration.class)) {
                        extendsFrom = " which overriddes " + superclass.getCanonicalName() + "";
                    }
                    _logger.info("Config Class {} {}", springConfig.getCanonicalName(), extendsFrom);
                }
            }
            
            // Configs keep provider order, then declaration order within each provider; for
            // example providers giving {A} and {B, C} yield [A, B, C].
            foundSpringConfigs.addAll(Arrays.asList(configs));
        }
        
        // Returns an empty array, never null, when no provider matches.
        return foundSpringConfigs.toArray(new Class<?>[foundSpringConfigs.size()]);
    }
    
    /**
     * Keeps track of all of the modules which have been registered.
     */
    private final Map<ModuleName, AnnotationConfigWebApplicationContext> _configuredModules = 
                                                            new ConcurrentHashMap<ModuleName, AnnotationConfigWebApplicationContext>(); 
    /**
     * Keeps track of all of the {@link SpringConfigProvider}{@link ModuleName}
     * combos that exist for a particular modules
     */
    private final ModuleProviderScanner<SpringConfigProvider> _springConfigProviderScanner = 
                                    new ModuleProviderScanner<SpringConfigProvider>(SpringConfigProvider.class);
    
    /**
     * Private field to allow for a single instance
     */
    private static final BootstrapperRegistry INSTANCE = new BootstrapperRegistry();
    
    /** Variable to log messages, etc */
    private static final Logger _logger = LogManager.getLogger();
}
