// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.health;

/**
 * A check of the program's health, run by the health-check registry.
 */
public interface HealthCheck {

    /**
     * How critical a failure of the check is, lowest first.
     */
    enum Severity {
        INFO, WARN, SEVERE
    }

    String getId();

    Severity getSeverity();

    HealthCheckResult runCheck(HealthCheckContext context);
}
