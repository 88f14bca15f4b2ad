// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.zabbix.configuration;

import com.belberen.mad.zabbix.jmx.ZabbixDiscoveryMXBean;

import java.lang.management.ManagementFactory;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Settings of the Zabbix plugin: its discovery MXBean, which
 * {@link #start()} registers over JMX as {@value #DISCOVERY_NAME}.
 */
public class ZabbixPluginConfiguration {
    public static final String DISCOVERY_NAME = "com.belberen.mad:type=ZabbixDiscovery";

    private final ZabbixDiscoveryMXBean _helper;

    private ZabbixPluginConfiguration(ZabbixDiscoveryMXBean helper) {
        _helper = helper;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void start() {
        if (_helper != null) {
            try {
                MBeanServer server = ManagementFactory.getPlatformMBeanServer();
                ObjectName name = new ObjectName(DISCOVERY_NAME);
                if (server.isRegistered(name)) {
                    server.unregisterMBean(name);
                }
                server.registerMBean(_helper, name);
            }
            catch (JMException e) {
                throw new IllegalStateException("Cannot register " + DISCOVERY_NAME + " over JMX", e);
            }
        }
    }

    public static class Builder {
        private ZabbixDiscoveryMXBean _helper;

        /**
         * The stand-in reads none of the product's Zabbix settings.
         */
        public Builder zabbixConfiguration(ZabbixConfiguration configuration) {
            return this;
        }

        public Builder customZabbixHelper(ZabbixDiscoveryMXBean helper) {
            _helper = helper;
            return this;
        }

        public ZabbixPluginConfiguration build() {
            return new ZabbixPluginConfiguration(_helper);
        }
    }
}
