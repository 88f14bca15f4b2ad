package com.belberen.moca.web.extensibility.spring;

import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.belberen.moca.common.config.bootstrap.MocaModuleNames;
import com.belberen.moca.common.config.bootstrap.WebserviceBootstrapper;
import com.belberen.moca.common.config.bootstrap.support.provider.ModuleName;
import com.belberen.moca.web.rest.config.MocaRestConfiguration;
import com.belberen.moca.web.rest.response.BaseResponseBodyWrapper;
import com.belberen.moca.web.rest.response.paging.BasePagedResponseBodyWrapper;

/**
 * Bootstrapper for the extensibility web service module (the custom column REST services), served
 * under {@link #CONTEXT_PATH}.
 */
public class ExtensibilityWebserviceBootstrapper extends WebserviceBootstrapper {

    /**
     * Every endpoint of this module is served under this prefix.
     */
    public static final String CONTEXT_PATH = "/ws/extensibility";

    @Override
    public ModuleName forModuleName() {
        return MocaModuleNames.EXTENSIBILITY;
    }

    @Override
    public Class<?>[] provideSpringConfigs() {
        // The shared REST configuration is loaded together with this module's own web and
        // controller configurations.
        return new Class<?>[] { MocaRestConfiguration.class, MocaExtensibilityWebConfiguration.class,
            MocaExtensibilityWebServiceControllersConfiguration.class };
    }

    /**
     * The response wrappers are written with their type name, which the expansion of
     * <code>_uri</code> properties reads back.
     */
    @Override
    public NamedType[] provideJacksonSubtypes() {
        // No explicit names are given, so Jackson's default applies and each wrapper's type id is
        // its unqualified class name.
        return new NamedType[] { new NamedType(BaseResponseBodyWrapper.class),
            new NamedType(BasePagedResponseBodyWrapper.class) };
    }
}
