package com.belberen.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Base of the proxy handlers. {@code equals} and {@code hashCode} on the proxy are answered
 * here by the proxy's identity; every other call (toString included) goes to
 * {@link #proxyInvoke}, with an empty argument array for calls without arguments.
 */
public abstract class AbstractInvocationHandler implements InvocationHandler {

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // The proxy passes null, not an empty array, for methods without arguments.
        if (args == null) {
            args = NO_ARGS;
        }
        // The parameter type check sends an overload such as equals(String) on to proxyInvoke.
        if (method.getName().equals("equals") && args.length == 1
                && method.getParameterTypes()[0] == Object.class) {
            // Two proxies are equal only when they are the same instance, even if they share a
            // handler.
            return proxy == args[0];
        }
        if (method.getName().equals("hashCode") && args.length == 0) {
            return System.identityHashCode(proxy);
        }
        return proxyInvoke(proxy, method, args);
    }

    /**
     * Handles a call on the proxy.
     */
    protected abstract Object proxyInvoke(Object proxy, Method method, Object[] args)
            throws Throwable;

    private static final Object[] NO_ARGS = new Object[0];
}
