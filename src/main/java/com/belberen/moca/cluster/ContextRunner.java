package com.belberen.moca.cluster;

import com.belberen.moca.server.ServerContextFactory;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.exec.LocalSessionContext;
import com.belberen.moca.server.exec.RequestContext;
import com.belberen.moca.server.exec.ServerContext;
import com.belberen.moca.server.exec.SessionContext;
import com.belberen.moca.server.exec.SessionType;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

/**
 * Runs server work on threads that have no context of their own (scheduler, cluster event and
 * task threads): each run gets a new context of the global (or given) factory.
 */
public class ContextRunner {

    /**
     * Runs the work in a new context of the session, bound to this thread for the run; the
     * context is committed when the work returns and rolled back when it throws, then closed.
     * The context bound before (if any) is bound again afterwards.
     */
    public static <V> V run(ServerContextFactory factory, SessionContext session,
            Callable<V> work) throws Exception {
        // The caller's context is saved so that a nested run puts the outer context back when it
        // ends.
        ServerContext previous = ServerUtils.getCurrentContextNullable();
        ServerContext context = factory.newContext(new RequestContext(), session);
        ServerUtils.setCurrentContext(context);
        try {
            V result = work.call();
            // The commit is reached only when the work returns normally. An exception skips it and
            // goes straight to the finally block.
            context.commit();
            return result;
        }
        finally {
            // Close runs on every path, including when the commit itself throws.
            context.close();
            // The previous context is restored even when it was null, so a thread that had no
            // context is left with none.
            ServerUtils.setCurrentContext(previous);
        }
    }

    /**
     * Like {@link #run(ServerContextFactory, SessionContext, Callable)} with the global factory
     * and a server session of the given name.
     */
    public static <V> V run(String sessionName, Callable<V> work) throws Exception {
        // The global ServerContextFactory must already be stored, since the factory is used
        // without a null check.
        return run(ServerUtils.globalAttribute(ServerContextFactory.class),
            new LocalSessionContext(sessionName, SessionType.SERVER), work);
    }

    /**
     * Runs the work in the context bound to this thread, or, when there is none, like
     * {@link #run(String, Callable)}.
     */
    public static <V> V call(String sessionName, Callable<V> work) throws Exception {
        // An existing context is reused as-is. This method neither commits nor closes it, so the
        // work becomes part of the caller's unit of work.
        if (ServerUtils.getCurrentContextNullable() != null) {
            return work.call();
        }
        return run(sessionName, work);
    }

    /**
     * @return the target behind the interface, each call made through {@link #call}
     */
    public static <T> T bindContexts(Class<T> type, final T target, final String sessionName) {
        // The proxy implements only the given interface, so only its methods are routed through
        // call.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
            new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, final Method method, final Object[] args)
                        throws Throwable {
                    try {
                        return call(sessionName, new Callable<Object>() {
                            @Override
                            public Object call() throws Exception {
                                // Reflection wraps any exception thrown by the target in an
                                // InvocationTargetException.
                                return method.invoke(target, args);
                            }
                        });
                    }
                    catch (InvocationTargetException e) {
                        // The wrapper is removed so callers of the proxy see the target's own
                        // exception type.
                        throw e.getCause();
                    }
                }
            }));
    }
}
