// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.health;

/**
 * Plain context, given to checks when no provider is configured.
 */
public class BaseHealthCheckContext implements HealthCheckContext {
}
