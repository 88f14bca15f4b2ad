package com.belberen.moca.common.config.bootstrap;

import com.belberen.moca.common.config.bootstrap.support.provider.ModuleName;

import org.apache.logging.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.FatalBeanException;
import org.springframework.context.ApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Logging shared by the bootstrappers.
 */
final class BootstrapUtils {

    /**
     * Logs the start of a module's bootstrap and, at debug level, the class path.
     */
    static void init(Logger log, ModuleName moduleName) {
        log.info("Bootstrapping module [{}]...", moduleName);
        // Bootstrap can fail for a missing context class loader only when debug logging is on,
        // because the check is in traceClasspath.
        if (log.isDebugEnabled()) {
            traceClasspath(log);
        }
    }

    /**
     * Logs at debug level the class path and where Spring's context and
     * dispatcher classes were loaded from.
     *
     * @throws BeansException when the thread has no class loader to load the
     *         modules' classes with
     */
    static void traceClasspath(Logger log) throws BeansException {
        if (Thread.currentThread().getContextClassLoader() == null) {
            throw new FatalBeanException("The bootstrapping thread has no context class loader");
        }
        log.debug("Class path: {}", System.getProperty("java.class.path"));
        for (Class<?> type : new Class<?>[] {ApplicationContext.class, DispatcherServlet.class}) {
            // getCodeSource() can return null for classes from the bootstrap loader, and such a
            // class then logs as null.
            log.debug("{} loaded from {}", type.getName(), type.getProtectionDomain().getCodeSource());
        }
    }

    /**
     * Private so the utility class cannot be instantiated.
     */
    private BootstrapUtils() {
    }
}
