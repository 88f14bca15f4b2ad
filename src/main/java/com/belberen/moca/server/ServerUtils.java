package com.belberen.moca.server;

import java.io.File;
import java.io.IOException;

import com.belberen.moca.server.exec.DefaultServerContextFactory;
import com.belberen.moca.server.exec.LocalSessionContext;
import com.belberen.moca.server.exec.RegistrySystemContext;
import com.belberen.moca.server.exec.RequestContext;
import com.belberen.moca.server.exec.ServerContext;
import com.belberen.moca.server.exec.SessionType;
import com.belberen.moca.server.exec.SystemContext;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * Access to the server's global context and to the context bound to the
 * current thread.
 */
public class ServerUtils {

    /**
     * @return the global system context, read once from the registry file that
     *         the environment variable MOCA_REGISTRY names (when it is unset: the
     *         system property of that name)
     */
    public static synchronized SystemContext globalContext() {
        // The whole method holds the class lock, so the registry is read once even when several
        // threads call it first. A failed read leaves _global null, so the next call tries again.
        if (_global == null) {
            String registry = System.getenv(RegistrySystemContext.REGISTRY_VARIABLE);
            if (registry == null) {
                registry = System.getProperty(RegistrySystemContext.REGISTRY_VARIABLE);
            }
            // With neither the environment variable nor the system property set, this call and
            // every later one throws.
            if (registry == null) {
                throw new SystemConfigurationRuntimeException("The environment variable "
                        + RegistrySystemContext.REGISTRY_VARIABLE + " does not name the registry file");
            }
            try {
                _global = new RegistrySystemContext(new File(registry));
            }
            catch (IOException e) {
                throw new SystemConfigurationRuntimeException("Unable to read the registry " + registry, e);
            }
        }
        return _global;
    }

    /**
     * @return the global attribute stored under the class's name
     */
    @SuppressWarnings("unchecked")
    public static <T> T globalAttribute(Class<T> type) {
        // Null when no attribute is stored under that class name.
        return (T) globalContext().getAttribute(type.getName());
    }

    /**
     * Sets up a program that runs outside the server (a tool, a daemon): logs at
     * INFO to the console, makes the server context factory (a
     * {@link DefaultServerContextFactory} configured by the registry, stored as
     * the global attribute) unless it exists, and binds a new context of a
     * session of that name to this thread.
     *
     * @param name the session name
     * @param singleThreaded whether only this thread runs commands; each thread
     *        needs a context of its own either way
     * @param ignoreCluster whether cluster settings are left alone; clustering is
     *        set up by the server start only, so it is always left alone here
     * @return the context bound to the thread
     */
    public static ServerContext setupDaemonContext(String name, boolean singleThreaded,
            boolean ignoreCluster) throws SystemConfigurationException {
        // Both the Log4j 2 root and the Log4j 1 root logger are set to INFO.
        Configurator.setRootLevel(Level.INFO);
        Logger root = Logger.getRootLogger();
        // A console appender is added only when the root has none, so an existing setup is kept
        // and output is not doubled.
        if (!root.getAllAppenders().hasMoreElements()) {
            BasicConfigurator.configure();
        }
        root.setLevel(org.apache.log4j.Level.INFO);

        SystemContext sys = globalContext();
        ServerContextFactory factory;
        // This is the same lock globalContext holds, so threads setting up daemons at once share
        // one factory instead of each storing its own.
        synchronized (ServerUtils.class) {
            factory = globalAttribute(ServerContextFactory.class);
            if (factory == null) {
                factory = new DefaultServerContextFactory(sys);
                sys.putAttribute(ServerContextFactory.class.getName(), factory);
            }
        }
        ServerContext context = factory.newContext(new RequestContext(),
            new LocalSessionContext(name, SessionType.SERVER));
        // This replaces any context already bound to this thread.
        setCurrentContext(context);
        return context;
    }

    /**
     * @return the context bound to this thread
     * @throws IllegalStateException if there is none
     */
    public static ServerContext getCurrentContext() {
        ServerContext context = _current.get();
        if (context == null) {
            throw new IllegalStateException("No context is bound to this thread");
        }
        return context;
    }

    /**
     * @return the context bound to this thread, or null
     */
    public static ServerContext getCurrentContextNullable() {
        return _current.get();
    }

    /**
     * The context is seen only by the calling thread.
     */
    public static void setCurrentContext(ServerContext context) {
        _current.set(context);
    }

    /**
     * A pooled thread keeps its value until it is removed, so a later task on that thread would
     * otherwise see this context.
     */
    public static void removeCurrentContext() {
        _current.remove();
    }

    private static SystemContext _global;
    private static final ThreadLocal<ServerContext> _current = new ThreadLocal<ServerContext>();
}
