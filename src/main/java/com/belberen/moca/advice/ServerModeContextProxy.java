/*
 * Extends the server-context proxy so that a context obtained through getComponentContext is
 * itself wrapped in a MocaContextProxy sharing the same administration, letting commands run
 * through that context be recorded. The getComponentContext methods are collected once at class
 * load, failing initialization if none exist. Every other call falls through to the parent's
 * handling of close and remote commands and is forwarded there.
 */
package com.belberen.moca.advice;

import com.belberen.moca.MocaContext;
import com.belberen.moca.server.exec.ServerContext;
import com.belberen.moca.util.MocaUtils;
import com.belberen.util.ClassUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.management.MBeanServer;

/**
 * This class is a Proxy for a ServerContext running in Server mode. It wraps
 * MocaContexts for threads being execute by the server.
 * 
 *  
 */
class ServerModeContextProxy extends ServerContextProxy {
    /**
     * The getComponentContext methods of the ServerContext class to intercept
     */
    private static final Set<Method> _getComponentContextMethods;

    static {
        Set<Method> getComponentContextSet = new HashSet<Method>();
        try {
            // All public getComponentContext overloads of ServerContext, inherited ones included,
            // are collected.
            for (Method method : ServerContext.class.getMethods()) {
                if (method.getName().equals("getComponentContext")) {
                    getComponentContextSet.add(method);
                }
            }
        }
        catch (SecurityException e) {
            ServerContextConfig._logger.fatal("Could not access class of MocaContext", e);
            throw new RuntimeException(e);
        }

        if (getComponentContextSet.isEmpty()) {
            String error = "Could not find any methods named getComponentContext on class ServerContext";
            ServerContextConfig._logger.fatal(error);
            throw new RuntimeException(error);
        }

        _getComponentContextMethods = Collections.unmodifiableSet(getComponentContextSet);
    }

    public ServerModeContextProxy(ServerContext serverContext, MBeanServer mBeanServer) {
        super(serverContext, mBeanServer);
    }

    @Override
    protected Object proxyInvoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (_getComponentContextMethods.contains(method)) {
            // The real context is fetched first so the actual returned object can be wrapped, and
            // a failure propagates before any wrapping happens.
            Object value;
            try {
                value = method.invoke(_serverContext, args);
            }
            catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            ServerContextAdministration admin = _localAdmin;
            // Without an admin there is nothing to report, so the returned context goes back
            // unwrapped.
            if (admin != null) {
                ServerContextConfig._logger.debug(MocaUtils.concat("Proxying ", value));
                // The new handler gets this session's admin, so commands on the returned context
                // update the same administration.
                MocaContextProxy mocaContextAdvisor = new MocaContextProxy((MocaContext) value);
                mocaContextAdvisor.setCurrentAdmin(admin);

                // The proxy implements every interface of the returned object, so casts to
                // MocaContext or its other interfaces still succeed, though its concrete class is
                // not kept.
                return Proxy.newProxyInstance(ClassUtils.getClassLoader(),
                    org.springframework.util.ClassUtils.getAllInterfaces(value), mocaContextAdvisor);
            }
            else {
                return value;
            }
        }
        // Non-matching calls go to the parent, which handles close and
        // executeCommandWithRemoteContext and forwards the rest.
        return super.proxyInvoke(proxy, method, args);
    }
}
