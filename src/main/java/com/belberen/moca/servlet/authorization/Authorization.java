/*
 * Declares an annotation that holds role option names for a method or a type. It is kept at
 * runtime so reflection can read it, and subclasses inherit it from an annotated class.
 */
package com.belberen.moca.servlet.authorization;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface Authorization {
    String[] options();
}
