package com.belberen.moca.common.config.moduleprovider;

import com.belberen.moca.common.config.bootstrap.RootBootstrapper;
import com.belberen.moca.common.config.bootstrap.support.provider.ModuleName;
import com.belberen.moca.common.config.bootstrap.support.provider.SpringConfigProvider;
import com.belberen.moca.common.description.DescriptionServiceImpl;

/**
 * Puts the description service in the root context, where MocaRestrictionConfiguration and the
 * translation bridge look it up.
 */
public class MocaDescriptionSpringConfigProvider implements SpringConfigProvider {

    @Override
    public Class<?>[] provideSpringConfigs() {
        // The implementation class is listed directly as a configuration class for that context.
        return new Class<?>[] {DescriptionServiceImpl.class};
    }

    @Override
    public ModuleName forModuleName() {
        // The root application is targeted, so this service is in the root context, not in a
        // module context.
        return RootBootstrapper.ROOT_APPLICATION;
    }
}
