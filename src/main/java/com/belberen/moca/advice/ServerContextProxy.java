/*
 * Wraps a ServerContext in a reflective handler. A close call clears the object on the current
 * administration and queues removal of the session's thread mbeans.
 * executeCommandWithRemoteContext calls record a length-capped command. Both method sets are built
 * once at class load, and class initialization fails if either name has no public method. In every
 * case the call is then forwarded to the wrapped context, rethrowing the target's own exception,
 * and subclasses reach that context and the MBean server through the protected fields.
 */
package com.belberen.moca.advice;

import com.belberen.moca.server.exec.ServerContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.management.MBeanServer;

/**
 * This class actually proxies SessionContexts and reports
 * various changes to administration. If the server context
 * itself is closed, it will unregister all the beans that
 * are a part of this session.
 * 
 *
 */
class ServerContextProxy extends AbstractServerContextProxy {
    /**
     * The server context we are proxying
     */
    protected final ServerContext _serverContext;
    
    /**
     * The mbean server we are contacting
     */
    protected final MBeanServer _mBeanServer;
    
    /**
     * The methods we are interested in
     */
    private static final Set<Method> _executeCommandWithRemoteContextMethods,
                                     _closeMethods;
    
    static {
        Set<Method> executeSet = new HashSet<Method>();
        Set<Method> closeSet = new HashSet<Method>();
        try {
            // One pass over the public methods fills both sets; a method with neither name stays
            // out of both and is simply forwarded.
            for (Method method : ServerContext.class.getMethods()) {
                if (method.getName().equals("executeCommandWithRemoteContext")) {
                    executeSet.add(method);
                }
                if (method.getName().equals("close")) {
                    closeSet.add(method);
                }
            }
        }
        catch (SecurityException e) {
            ServerContextConfig._logger.fatal("Could not access class of ServerContext", e);
            throw new RuntimeException(e);
        }
        
        // Either set being empty aborts, since each interception depends on its own set.
        if (executeSet.isEmpty() || closeSet.isEmpty()) {
            String error = "Could not find executeCommandWithRemoteContext or close methods on class ServerContext";
            ServerContextConfig._logger.fatal(error);
            throw new RuntimeException(error);
        }
        
        _executeCommandWithRemoteContextMethods = Collections.unmodifiableSet(executeSet);
        _closeMethods = Collections.unmodifiableSet(closeSet);
    }

    public ServerContextProxy(ServerContext serverContext, MBeanServer mBeanServer) {
        _serverContext = serverContext;
        _mBeanServer = mBeanServer;
    }

    @Override
    protected Object proxyInvoke(Object proxy, Method method, Object[] args) throws Throwable {
        // close is checked first; the names differ, so at most one branch runs per call.
        if (_closeMethods.contains(method)) {
            ServerContextAdministration admin = _localAdmin;
            if (admin != null) {
                admin.setObject(null);
            }
            // The session id is read before the forwarded close below, while the wrapped context
            // is still open.
            String sessionId = _serverContext.getSession().getSessionId();
            // Unregistration is handed to the shared JMX executor so close does not wait on the
            // MBean server, and it is queued even when no admin has been set.
            ServerContextConfig._jmxExecutor.execute(new UnregisterSessionThreadRunnable(_mBeanServer, sessionId));
        }
        else if (_executeCommandWithRemoteContextMethods.contains(method)) {
            // Truncation keeps at most 524287 characters: a 524288-character command is kept
            // whole, a 524289-character one is cut to 524287.
            String command = ((String)args[0]);
            // truncate the command if it gets to long (512k limit)
            String trimmedCommand = command.length() > (512*1024) ? 
                    command.substring(0, (512*1024)-1) :
                        command;
            ServerContextAdministration admin = _localAdmin;
            if (admin != null) {
                admin.setLastCommand(trimmedCommand);
            }
        }

        try {
            // Every call, intercepted or not, reaches the wrapped context here, with its own
            // exception rethrown.
            return method.invoke(_serverContext, args);
        }
        catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }
}
