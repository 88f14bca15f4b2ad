package com.belberen.moca.web.rest.utils.proxies;

import net.sf.cglib.proxy.Enhancer;

public class ProxyUtil {
    // Walks up past CGLIB-generated subclasses to the original class.
    public static Class<?> getRootClass(Class<?> clazz) {
        // Recursion handles CGLIB proxies of proxies; each enhanced layer is stripped until a
        // plain class remains.
        if(!Enhancer.isEnhanced(clazz)) {
            return clazz;
        } else {
            return getRootClass(clazz.getSuperclass()); 
        }
    }
}
