// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.autoprobe.health;

import com.belberen.mad.health.HealthCheck;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a health check class that the health-check registry finds on the class path and
 * registers (it needs a public no-argument constructor).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AutoHealthCheck {
    String id();
    HealthCheck.Severity severity();
}
