// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.autoprobe.health;

import com.belberen.mad.health.HealthCheck;

/**
 * A health check whose id and severity come from its class's {@link AutoHealthCheck}.
 */
public abstract class AnnotatedHealthCheck implements HealthCheck {

    @Override
    public String getId() {
        return getClass().getAnnotation(AutoHealthCheck.class).id();
    }

    @Override
    public Severity getSeverity() {
        return getClass().getAnnotation(AutoHealthCheck.class).severity();
    }
}
