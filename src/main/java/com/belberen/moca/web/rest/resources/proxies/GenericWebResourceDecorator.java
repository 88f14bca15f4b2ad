package com.belberen.moca.web.rest.resources.proxies;

import com.belberen.moca.common.factory.ObjectFactory;
import com.belberen.moca.web.rest.utils.proxies.ProxyUtil;

import java.lang.reflect.Method;

import net.sf.cglib.proxy.Callback;
import net.sf.cglib.proxy.CallbackFilter;
import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.NoOp;

/**
 * This is a concrete class implementation of {@link WebResourceDecorator} interface that 
 * provide methods for getting available decoration expected
 * 
 * @param <TYPE>
 *            type of base web resource object interface
 */
public class GenericWebResourceDecorator<TYPE> implements WebResourceDecorator<TYPE> {
    public GenericWebResourceDecorator() {
    }

    public GenericWebResourceDecorator(ObjectFactory<WebResourceInterceptor> interceptorFactory,
            Class<? extends TYPE> decoratingInterface) {
        setInterceptorFactory(interceptorFactory);
        setDecoratingInterface(decoratingInterface);
    }

    /**
     * This method uses the supplied interceptor to create a proxy followed by
     * an initialization sequence
     */
    @SuppressWarnings("unchecked")
    @Override
    public TYPE getDecoratedWebResource(Object webResource, WebResourceInterceptor webResourceInterceptor) {
        // Only interfaces declared directly on the resource's class are kept; those inherited from
        // superclasses are not added.
        Class<?>[] webResourceInterfaces = webResource.getClass().getInterfaces();
        Class<?>[] proxyInterfaces = new Class<?>[webResourceInterfaces.length + 1];
        System.arraycopy(webResourceInterfaces, 0, proxyInterfaces, 0, webResourceInterfaces.length);
        // The decorating interface goes last so the proxy can be cast to TYPE.
        proxyInterfaces[proxyInterfaces.length - 1] = decoratingInterface;

        Enhancer enhancer = new Enhancer();
        // The proxy subclasses the root class of the resource, presumably so it is not a proxy of
        // a proxy; that class needs a constructor the proxy can call.
        enhancer.setSuperclass(ProxyUtil.getRootClass(webResource.getClass()));
        enhancer.setInterfaces(proxyInterfaces);
        // Callback index 0 passes calls straight through and index 1 intercepts them;
        // FINALIZE_FILTER picks between them.
        enhancer.setCallbacks(new Callback[] { NoOp.INSTANCE,
                webResourceInterceptor });
        enhancer.setCallbackFilter(FINALIZE_FILTER);
        TYPE proxy = (TYPE) enhancer.create();

        // The target is set after the proxy is built; calls made while the proxy is being
        // constructed would reach an interceptor that has no target yet.
        initInterceptor(webResourceInterceptor, webResource);

        return proxy;
    }

    @Override
    public TYPE getDecoratedWebResource(Object webResource) {
        // A new interceptor for each resource keeps handler state from being shared.
        WebResourceInterceptor webResourceInterceptor = 
			this.interceptorFactory.getObject();

		return getDecoratedWebResource(webResource, webResourceInterceptor);
    }

    /**
     * Performs initialization of the supplied interceptor with the supplied
     * {@code WebResource} as the target
     * 
     * @param webResourceInterceptor
     *            interceptor that is to be initialized
     * @param webResource
     *            the target Web Resource of the interceptor
     */
    protected void initInterceptor(WebResourceInterceptor webResourceInterceptor, Object webResource) {
        webResourceInterceptor.setWebResource(webResource);
    }

    /**
     * This method sets the decorating interface
     * 
     * @param decoratingInterface
     *            decorating interface
     */
    public void setDecoratingInterface(Class<? extends TYPE> decoratingInterface) {
        this.decoratingInterface = decoratingInterface;
    }

    /**
     * This method sets the interceptor factory
     * 
     * @param interceptorFactory
     *            interceptor factory
     */
    public void setInterceptorFactory(ObjectFactory<? extends WebResourceInterceptor> interceptorFactory) {
        this.interceptorFactory = interceptorFactory;
    }

    private static final CallbackFilter FINALIZE_FILTER = new CallbackFilter() {
        public int accept(Method method) {
            // finalize skips interception so garbage collection does not reach the handlers or the
            // wrapped resource.
            return "finalize".equals(method.getName()) ? 0 : 1;
        }
    };

    private Class<? extends TYPE> decoratingInterface;
    private ObjectFactory<? extends WebResourceInterceptor> interceptorFactory;
}
