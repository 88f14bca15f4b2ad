// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Group (JMX domain) of the names made by an autoprobe Probe.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProbeGroup {
    String value();
}
