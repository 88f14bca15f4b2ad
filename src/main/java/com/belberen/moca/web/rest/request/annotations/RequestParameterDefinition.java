package com.belberen.moca.web.rest.request.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Only takes effect inside RequestParameterDefinitions, which is what the lookup reads; kept at
 * runtime so it can be found by reflection.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RequestParameterDefinition {
    
    /**
     * The name of this parameter.
     */
    public String name();
    
    /**
     * An alias for this parameter name.
     */
    public String alias() default "";
    
    /**
     * The class type of the parameter.
     */
    public Class<?> type() default String.class;
    
}
