// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.autoprobe.configuration;

/**
 * Settings of the auto-probe plugin. The stand-in starts no probes by itself; health checks are
 * found by the health-check registry whatever this says.
 */
public class AutoProbePluginConfiguration {
    private final boolean _autoStart;

    private AutoProbePluginConfiguration(boolean autoStart) {
        _autoStart = autoStart;
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isAutoStartEnabled() {
        return _autoStart;
    }

    public static class Builder {
        private boolean _autoStart = true;

        public Builder enableAutoStart(boolean autoStart) {
            _autoStart = autoStart;
            return this;
        }

        public AutoProbePluginConfiguration build() {
            return new AutoProbePluginConfiguration(_autoStart);
        }
    }
}
