package com.belberen.moca.common.config.bootstrap;

import org.springframework.web.servlet.DispatcherServlet;

/**
 * Wrapper class which allows the Spring {@link DispatcherServlet} to load
 * any properly annotated REST-style endpoints. Requires a properly configured
 * {@link ContextLoaderListener} to dictate and control the root context. The 
 * bootstrapping for this class is done via the {@link RootBootstrapper} and
 * the {@link WebserviceBootstrapper}.
 * 
 * 
 */
public class WebserviceDispatcherServlet extends DispatcherServlet {

    /** Variable <code>serialVersionUID</code> for serializing */
    private static final long serialVersionUID = 431073919501336477L;

}
