/*
 * Static access point to beans in one shared Spring ApplicationContext. The context is taken from
 * RootBootstrapper.getRootContext() when the class is first initialized, and setDomainContext can
 * replace it. Every lookup method reads that field at call time, so a replacement affects all
 * later calls.
 */
package com.belberen.moca.common;

import com.belberen.moca.common.config.bootstrap.RootBootstrapper;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.context.ApplicationContext;

/**
 * Convenience factory for key components instantiated in the domain context.
 */
public final class DomainFactory {

    private DomainFactory() {

    }

    public static <T> T get(Class<T> cls) {
        return domainContext.getBean(cls);
    }

    public static <T> T get(Class<T> cls, String name) {
        return domainContext.getBean(name, cls);
    }

    /**
     * The cast to T is unchecked; a type mismatch surfaces as a ClassCastException where the
     * caller assigns the result.
     */
    public static <T> T get(String name) {
        return (T) domainContext.getBean(name);
    }

    public static <T> T get(String name, Object... args) {
        return (T) domainContext.getBean(name, args);
    }

    /**
     * Copying the map values into a LinkedHashSet keeps the map's order and collapses one instance
     * registered under two names into a single entry.
     */
    public static <T> Set<T> getAll(Class<T> commonClass) {
        Map<String, T> typesMap = domainContext.getBeansOfType(commonClass);
        Set<T> types = new LinkedHashSet<T>();
        types.addAll(typesMap.values());

        return types;
    }

    /**
     * @return the domainContext
     */
    public static ApplicationContext getDomainContext() {
        return domainContext;
    }

    /**
     * @param domainContext
     *            the domainContext to set
     */
    public static void setDomainContext(ApplicationContext domainContext) {
        DomainFactory.domainContext = domainContext;
    }

    private static ApplicationContext domainContext =
            RootBootstrapper.getRootContext();

}
