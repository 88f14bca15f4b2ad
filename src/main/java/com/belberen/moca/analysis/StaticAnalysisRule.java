/*
 * Marks a rule method with an id; runtime retention lets Utils find it by reflection.
 */
package com.belberen.moca.analysis;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface StaticAnalysisRule {
    String id();
}
