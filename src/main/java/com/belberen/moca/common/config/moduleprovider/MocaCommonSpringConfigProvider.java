/*
 * Supplies MocaCommonConfiguration as the Spring config for the root application module, and lives
 * in a moduleprovider package so the default scan root of ModuleProviderScanner finds it and
 * builds it through its implicit no-arg constructor.
 */
package com.belberen.moca.common.config.moduleprovider;

import com.belberen.moca.common.config.MocaCommonConfiguration;
import com.belberen.moca.common.config.bootstrap.RootBootstrapper;
import com.belberen.moca.common.config.bootstrap.support.provider.ModuleName;
import com.belberen.moca.common.config.bootstrap.support.provider.SpringConfigProvider;

/**
 * Common classes config file.
 */
public class MocaCommonSpringConfigProvider implements SpringConfigProvider {

    @Override
    public Class<?>[] provideSpringConfigs() {
        return new Class<?>[] {MocaCommonConfiguration.class};
    }

    @Override
    public ModuleName forModuleName() {
        // The scanner keeps this provider only for a module name equal to this value.
        return RootBootstrapper.ROOT_APPLICATION;
    }
}
