package com.belberen.moca.web.rest.spring.utils;

public class SpringUtils {
    
    /**
     * Returns the Spring identifier of a bean with only a "simple" class
     * attribute defined.
     * 
     * @param beanClass The class we need to parse the id from
     * @return The spring identifier of the bean
     */
    public static String parseBeanId(final Class<?> beanClass) {
        // Lower-cases only the first character of the simple name, e.g. FooService gives
        // fooService. A one-character name gives just that character; an empty simple name, as for
        // anonymous classes, throws.
        return Character.toLowerCase(beanClass.getSimpleName().charAt(0))
                + (beanClass.getSimpleName().length() > 1 ? 
                        beanClass.getSimpleName().substring(1) : "");
    }
}
