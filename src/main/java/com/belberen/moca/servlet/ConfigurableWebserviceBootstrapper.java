/*
 * Registers the configurable webservice module with the bootstrap framework. It names the module,
 * supplies one Spring configuration class and no Jackson subtypes, and builds the module's URL
 * context path from server configuration.
 */
package com.belberen.moca.servlet;

import com.fasterxml.jackson.databind.jsontype.NamedType;
import com.belberen.moca.common.config.bootstrap.MocaModuleNames;
import com.belberen.moca.common.config.bootstrap.WebserviceBootstrapper;
import com.belberen.moca.common.config.bootstrap.support.provider.ModuleName;
import com.belberen.moca.server.ServerUtils;

/**
 * Bootstrapper for the Configurable webservice module
 *
 */
public class ConfigurableWebserviceBootstrapper extends WebserviceBootstrapper {

    @Override
    public ModuleName forModuleName() {
        return MocaModuleNames.CWS;
    }

    @Override
    public Class<?>[] provideSpringConfigs() {
        return new Class<?>[] { ConfigurableWebserviceConfiguration.class };
    }

    @Override
    public NamedType[] provideJacksonSubtypes() {
        return new NamedType[] {};
    }

    public static String getContextPath() {
        String customName = ServerUtils.globalContext()
            .getConfigurationElement("server.ws-cws-context",
                    "cws");
        // With the default "cws" this gives "/ws/cws". A configured value of "cws/" also ends up
        // as "/ws/cws", because the check below strips one trailing slash.
        String s = "/ws/" + customName;
        if (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

}
