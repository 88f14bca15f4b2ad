package com.belberen.moca.web.rest.resources.proxies;

import java.lang.reflect.Method;

/**
 * The <code>EnhancedWebResourceHandler</code> handles method calls that are
 * intercepted on a decorated web resource object
 */
public interface EnhancedWebResourceHandler {

    /**
     * This method is used to handle intercepted method calls and implement
     * specific processing behaviour
     * 
     * @param webResource
     *            target web resource object
     * @param method
     *            method object that is intercepted
     * @param arguments
     *            method arguments
     * @return method return object
     * @throws Throwable
     */
    Object handle(Object webResource, Method method, Object[] arguments) throws Throwable;
}
