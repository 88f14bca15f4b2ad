// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.client;

import com.belberen.mad.configuration.CorePluginConfiguration;

/**
 * Holds the factory of the process. Until {@link #initialize} it is a default one (enabled, with
 * JMX, plain health-check contexts).
 */
public final class MadMetrics {
    private static MadFactory _factory;

    private MadMetrics() {
    }

    public static synchronized MadFactory getFactory() {
        if (_factory == null) {
            _factory = MadUtil.factory().build(true, null);
        }
        return _factory;
    }

    /**
     * Replaces the factory by one built from the configuration; probes registered so far move to it.
     */
    public static synchronized MadFactory initialize(CorePluginConfiguration config) {
        MadFactory next = config.getFactory().build(config.isMonitoringEnabled(),
                config.getHealthCheckContextProvider());
        if (_factory != null) {
            next.adopt(_factory);
        }
        _factory = next;
        return next;
    }
}
