package com.belberen.moca.web.rest.resources.proxies;

/**
 * A <code>WebResourceDecorator</code> defines an interface for clients to
 * retrieve a web resource as an implementation of a specific, configured
 * interface subtype.
 * 
 * @param <T>
 *            The decorating interface returned
 */
public interface WebResourceDecorator<T> {

    /**
     * Creates the interceptor itself, using a configured factory.
     */
    public T getDecoratedWebResource(Object webResouce);

    /**
     * The caller supplies the interceptor; its target is set to webResouce.
     */
    public T getDecoratedWebResource(Object webResouce, WebResourceInterceptor interceptor);
}
