package com.belberen.moca.mad;

import com.belberen.mad.client.MadFactory;
import com.belberen.mad.client.MadMetrics;
import com.belberen.mad.client.MadName;
import com.belberen.mad.client.MadUtil;
import com.belberen.mad.client.reporting.ReporterScheduler;
import com.belberen.moca.probes.asyncexec.AsynchronousExecutors;
import com.belberen.moca.server.exec.SystemContext;

import java.lang.management.ManagementFactory;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Names of the server's probes and the start of its monitoring.
 */
public class MonitoringUtils {

    /**
     * @return the probe name com.belberen.moca:type=&lt;type&gt;,name=&lt;name&gt;
     */
    public static MadName name(String type, String name) {
        return MadUtil.name("com.belberen.moca", type, name);
    }

    /**
     * Starts the monitoring of the server: the MAD factory with the server's health-check
     * contexts (probes made before move to it), the Zabbix discovery bean, the
     * AsynchronousExecutors bean over JMX and the CSV reporters.
     *
     * @return the reporter scheduler to stop at shutdown; null when the CSV reporter is off
     */
    public static ReporterScheduler startMonitoring(SystemContext sys) throws JMException {
        // The factory is created first because the Zabbix plugin and the reporters are both built
        // from it.
        MadFactory factory = MadMetrics.initialize(MocaMadServerConfiguration.corePluginConfig(true));
        MocaMadServerConfiguration.zabbixPluginConfig(factory).start();
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName(ASYNCHRONOUS_EXECUTORS_NAME);
        // registerMBean throws InstanceAlreadyExistsException for a taken name. A bean left under
        // this name, for example by an earlier start in the same JVM, is therefore removed first.
        if (server.isRegistered(name)) {
            server.unregisterMBean(name);
        }
        server.registerMBean(new AsynchronousExecutors(sys), name);
        // Returns null when the CSV reporter is off, so callers must check before stopping the
        // scheduler.
        return MocaMadServerConfiguration.startReporters(factory);
    }

    private static final String ASYNCHRONOUS_EXECUTORS_NAME = "com.belberen.moca:type=AsynchronousExecutors";
}
