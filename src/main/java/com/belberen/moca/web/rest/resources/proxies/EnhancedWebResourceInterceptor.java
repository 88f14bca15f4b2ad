package com.belberen.moca.web.rest.resources.proxies;

import java.lang.reflect.Method;
import java.util.Map;

import net.sf.cglib.proxy.MethodProxy;

/**
 * The <code>EnhancedWebResourceInterceptor</code> is used in intercepting all
 * calls to target web resource object
 */
public class EnhancedWebResourceInterceptor implements WebResourceInterceptor
{

    /**
     * This method is used to intercept method calls and implement specific
     * processing behaviour
     * 
     * @param object
     *            target web resource object
     * @param method
     *            method object that is intercepted
     * @param args
     *            method arguments
     * @return method return object
     * @throws Throwable
     */
    @Override
    public Object intercept(Object object, Method method, Object[] args,
        MethodProxy methodProxy) throws Throwable
    {
        // Routing is by name alone, so any method on the resource with a mapped name goes to the
        // handler, whatever its parameters.
        EnhancedWebResourceHandler handler = handlers.get(method.getName());
        if (handler != null)
        {
            return handler.handle(object, method, args);
        }
        // Unmapped calls go to the wrapped original object through reflection, not to the proxy
        // superclass, so state stays on the original.
        return method.invoke(webResource, args);
    }

    @Override
    public void setWebResource(Object webResource)
    {
        this.webResource = webResource;
    }

    public void setHandlers(Map<String, EnhancedWebResourceHandler> handlers)
    {
        // Handlers keep per-resource state, so this map must not be shared between interceptors.
        this.handlers = handlers;
    }

    private Object webResource;
    private Map<String, EnhancedWebResourceHandler> handlers;
}
