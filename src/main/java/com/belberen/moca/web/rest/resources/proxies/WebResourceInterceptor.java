package com.belberen.moca.web.rest.resources.proxies;

import net.sf.cglib.proxy.MethodInterceptor;

/**
 * The <code>WebResourceInterceptor</code> defines an interface that a concrete
 * web resource interceptor implementation needs to define in order to be
 * compatible for manufacturing via a <code>WebResourceDecorator</code>
 */
public interface WebResourceInterceptor extends MethodInterceptor {

    /**
     * Set after the proxy is created; calls that are not handled are forwarded to this object.
     */
    public void setWebResource(Object webResouce);
}
