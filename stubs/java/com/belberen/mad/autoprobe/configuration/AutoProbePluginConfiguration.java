// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.autoprobe.configuration;

/**
 * Settings of the auto-probe plugin. The stand-in starts no probes by itself; health checks are
 * found by the health-check registry, so it keeps no setting.
 */
public class AutoProbePluginConfiguration {
    private AutoProbePluginConfiguration() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder enableAutoStart(boolean autoStart) {
            return this;
        }

        public AutoProbePluginConfiguration build() {
            return new AutoProbePluginConfiguration();
        }
    }
}
