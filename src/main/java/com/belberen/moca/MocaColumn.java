package com.belberen.moca;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the MOCA result column that an entity getter maps to.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MocaColumn {
    /**
     * RUNTIME retention keeps this name readable through reflection.
     */
    String name();
}
