// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.configuration;

import com.belberen.mad.client.MadFactory;
import com.belberen.mad.client.MadUtil;
import com.belberen.mad.health.HealthCheckContextProvider;

/**
 * Settings of the core, applied by MadMetrics.initialize: whether monitoring is on (off, the
 * factory registers no probes), the factory settings and the health-check context provider.
 */
public class CorePluginConfiguration {
    private final boolean _monitoring;
    private final MadFactory.Builder _factory;
    private final HealthCheckContextProvider<?> _provider;

    private CorePluginConfiguration(Builder builder) {
        _monitoring = builder._monitoring;
        _factory = builder._factory;
        _provider = builder._provider;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isMonitoringEnabled() {
        return _monitoring;
    }

    public MadFactory.Builder getFactory() {
        return _factory;
    }

    /**
     * Null when none was set.
     */
    public HealthCheckContextProvider<?> getHealthCheckContextProvider() {
        return _provider;
    }

    public static class Builder {
        private boolean _monitoring = true;
        private MadFactory.Builder _factory = MadUtil.factory();
        private HealthCheckContextProvider<?> _provider;

        public Builder enableMonitoring(boolean enabled) {
            _monitoring = enabled;
            return this;
        }

        public Builder factory(MadFactory.Builder factory) {
            _factory = factory;
            return this;
        }

        public Builder healthCheckContextProvider(HealthCheckContextProvider<?> provider) {
            _provider = provider;
            return this;
        }

        public CorePluginConfiguration build() {
            return new CorePluginConfiguration(this);
        }
    }
}
