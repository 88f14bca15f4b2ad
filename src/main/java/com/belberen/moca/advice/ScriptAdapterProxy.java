/*
 * Forwards reflective calls to a wrapped ScriptAdapter and, for any executeScript overload,
 * records the script text on the current administration before forwarding. The set of
 * executeScript methods is built once in a static block, and class initialization fails if it is
 * empty. The admin comes through setCurrentAdmin inherited from the base proxy and may be absent,
 * in which case calls are only forwarded.
 */
package com.belberen.moca.advice;

import com.belberen.moca.server.exec.ScriptAdapter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * This class is a proxy for the script adapter object and records the execution
 * of named scripts to admin
 * 
 *  
 */
class ScriptAdapterProxy extends AbstractServerContextProxy {
    /**
     * The execute script methods to intercept
     */
    private static final Set<Method> _executeScriptMethods;

    static {
        Set<Method> executeSet = new HashSet<Method>();
        try {
            // Every public executeScript overload, inherited ones included, is collected so each
            // one is matched.
            for (Method method : ScriptAdapter.class.getMethods()) {
                if (method.getName().equals("executeScript")) {
                    executeSet.add(method);
                }
            }
        }
        catch (SecurityException e) {
            ServerContextConfig._logger.fatal("Could not access class of ScriptAdapter", e);
            throw new RuntimeException(e);
        }

        if (executeSet.isEmpty()) {
            String error = "Could not find any methods named executeScript on class ScriptAdapter";
            ServerContextConfig._logger.fatal(error);
            throw new RuntimeException(error);
        }

        _executeScriptMethods = Collections.unmodifiableSet(executeSet);
    }

    private ScriptAdapter _scriptAdapter;

    public ScriptAdapterProxy(ScriptAdapter scriptAdapter) {
        _scriptAdapter = scriptAdapter;
    }

    @Override
    protected Object proxyInvoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (_executeScriptMethods.contains(method)) {
            // The script is read from the second argument of each intercepted overload and stored
            // at full length, with no truncation.
            String script = (String) args[1];
            ServerContextAdministration admin = _localAdmin;
            if (admin != null) {
                admin.setLastScript(script);
            }
        }
        try {
            // Unwrapping InvocationTargetException makes the adapter's own exception reach the
            // caller unchanged.
            return method.invoke(_scriptAdapter, args);
        }
        catch (InvocationTargetException e) {
            throw e.getTargetException();
        }
    }
}
