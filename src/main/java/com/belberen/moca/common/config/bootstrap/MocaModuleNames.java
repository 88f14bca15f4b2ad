package com.belberen.moca.common.config.bootstrap;

import com.belberen.moca.common.config.bootstrap.support.provider.ModuleName;

/**
 * Provides non-webservice specific module names to facilitate
 * various <code>ModuleProviders</code>.
 * 
 */
public enum MocaModuleNames implements ModuleName {
    /**
     * {@link ModuleName} specific to the <i>root application</i>.
     * Used in various {@link SpringConfigProvider} implementations
     * to keep track of global Spring bean overrides for a given
     * module.
     */
    ROOT_APPLICATION,
    /**
     * {@link ModuleName} specific to the <i>core webservices</i>.
     * Used in various {@link SpringConfigProvider} implementations
     * to keep track of Spring bean overrides for core beans
     */
    CWS,
    /**
     * {@link ModuleName} specific to the <i>extensibility webservices</i>.
     * Used in various {@link SpringConfigProvider} implementations
     * to keep track of Spring bean overrides for extensibility beans
     */
    EXTENSIBILITY;   
}
