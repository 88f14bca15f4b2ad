// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.health;

/**
 * Makes the context for each run of a check.
 */
public interface HealthCheckContextProvider<T extends HealthCheckContext> {
    T provide(HealthCheck check);
}
