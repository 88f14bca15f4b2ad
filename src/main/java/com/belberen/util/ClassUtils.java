package com.belberen.util;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Class and class loader helpers.
 */
public class ClassUtils {

    private ClassUtils() {
    }

    /**
     * @return the thread's context class loader, or the loader of this class if there is none
     */
    public static ClassLoader getClassLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // A thread can have a null context loader, and that is when this class's own loader is
        // used.
        return loader != null ? loader : ClassUtils.class.getClassLoader();
    }

    /**
     * @return the interfaces the class and its superclasses implement directly, each once, in
     *         declaration order from the class upwards (suitable for a dynamic proxy)
     */
    public static Class<?>[] getInterfaces(Class<?> cls) {
        Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            // Only each class's direct interfaces are collected. The set drops repeats, which
            // matters because Proxy rejects a repeated interface.
            Collections.addAll(interfaces, c.getInterfaces());
        }
        return interfaces.toArray(new Class<?>[interfaces.size()]);
    }
}
