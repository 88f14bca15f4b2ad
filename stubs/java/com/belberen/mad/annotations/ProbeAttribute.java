// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter of an AnnotatedProbe as a probe attribute; its name is the getter's name
 * without "get"/"is".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ProbeAttribute {
}
