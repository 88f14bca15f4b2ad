/*
 * Forwards reflective calls to a wrapped MocaContext, first recording the command text of
 * executeCommand and executeInline calls on the current administration. A static block collects
 * those methods once at class load and fails class initialization if none are found. Each call is
 * checked against that set. When an admin has been given through setCurrentAdmin, a length-capped
 * copy of the first argument is recorded. The method is then made accessible and invoked on the
 * wrapped context, rethrowing the target's own exception instead of the reflective wrapper.
 */
package com.belberen.moca.advice;

import com.belberen.moca.MocaContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Collects moca context statistics.
 *  
 *
 */
class MocaContextProxy extends AbstractServerContextProxy {
    
    /**
     * The executeCommand and executeInline methods of the MocaContext class
     * to intercept
     */
    private static final Set<Method> _executeMethods;
    
    static {
        Set<Method> executeSet = new HashSet<Method>();
        try {
            // getMethods returns public methods including inherited ones, so every public overload
            // with either name lands in the set and is later matched by Method equality.
            for (Method method : MocaContext.class.getMethods()) {
                // We must check for both execute commands and execute inline
                if (method.getName().equals("executeCommand") ||
                    method.getName().equals("executeInline")) {
                    executeSet.add(method);
                }
            }
        }
        catch (SecurityException e) {
            ServerContextConfig._logger.fatal("Could not access class of MocaContext", e);
            throw new RuntimeException(e);
        }
        
        // An empty set would silently disable recording, so class initialization fails instead.
        if (executeSet.isEmpty()) {
            String error = "Could not find any methods named executeCommand or executeInline on class MocaContext";
            ServerContextConfig._logger.fatal(error);
            throw new RuntimeException(error);
        }
        
        _executeMethods = Collections.unmodifiableSet(executeSet);
    }
    
    private final MocaContext _mocaContext;

    public MocaContextProxy(MocaContext mocaContext) {
        _mocaContext = mocaContext;
    }

    @SuppressWarnings("synthetic-access")
    @Override
    protected Object proxyInvoke(Object proxy, final Method method, Object[] args) throws Throwable {
        if (_executeMethods.contains(method)) {
            // The command is taken from the first argument of each intercepted overload and capped
            // below 512k: 600000 characters exceeds 524288 and is cut to 524287, while exactly
            // 524288 is kept whole.
            String command = ((String)args[0]);
            // truncate the command if it gets to long (512k limit)
            String trimmedCommand = command.length() > (512*1024) ? 
                    command.substring(0, (512*1024)-1) :
                        command;
            // Reading the field once into a local keeps the null check and the call on the same
            // admin even if setCurrentAdmin runs meanwhile.
            ServerContextAdministration admin = _localAdmin;
            if (admin != null) {
                admin.setLastCommand(trimmedCommand);
            }
        }
        
        // Accessibility is set inside a privileged block so permissions are checked against this
        // code, not its callers, and it runs on every call, intercepted or not.
        AccessController.doPrivileged(new PrivilegedAction<Void>() {
            @Override
            public Void run() {
                method.setAccessible(true);
                return null;
            }
        });
        
        try {
            return method.invoke(_mocaContext, args);
        }
        catch (InvocationTargetException e) {
            // Unwrapping rethrows the exception the context itself raised, so callers see the same
            // exception type as without the proxy.
            throw e.getTargetException();
        }
    }

}
