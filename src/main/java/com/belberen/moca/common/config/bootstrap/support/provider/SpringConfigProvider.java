package com.belberen.moca.common.config.bootstrap.support.provider;

/**
 * Provider interface for any class that will provide spring beans. An Object
 * implementing this should return {@link Class} objects that represent spring
 * config classes annotated with the {@link Configuration} annotation.
 */
public interface SpringConfigProvider extends ModuleProvider {

    /**
     * Gets an array of config classes that should be brought up when a module
     * starts
     * @return An array of spring config classes
     */
    public Class<?>[] provideSpringConfigs();
}
