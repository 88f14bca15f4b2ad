package com.belberen.moca.web.rest.request.builders.modules;

import com.belberen.moca.web.rest.request.parameters.RequestContext;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * A module that will take a controller, method and uri arguments to build a
 * resulting request context object.
 * 
 */
public interface RequestContextBuilderModule {

    /**
     * Builds this module's portion of the request context using the controller, method 
     * and arguments to the REST method.
     * 
     * @param requestContext The request context being built
     * @param args The uri arguments of the request
     * @param controller The controller class
     * @param method The method handling the request
     * 
     * @return A configured instance of {@link RequestContext}
     */
    RequestContext build(RequestContext requestContext, Map<String, String[]> args, Class<?> controller, Method method);
}
