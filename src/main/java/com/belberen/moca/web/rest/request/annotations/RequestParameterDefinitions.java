/*
 * Container annotation, read at runtime from a type, listing its RequestParameterDefinition
 * entries.
 */
package com.belberen.moca.web.rest.request.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RequestParameterDefinitions {
    
    /**
     * Within one class, a repeated name keeps its first entry.
     */
    public RequestParameterDefinition[] value();
    
}
