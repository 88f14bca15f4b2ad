// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.health;

/**
 * What a health check is given to run with; see {@link HealthCheckContextProvider}.
 */
public interface HealthCheckContext {
}
