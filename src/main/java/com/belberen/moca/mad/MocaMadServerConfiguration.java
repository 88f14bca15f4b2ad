/*
 * Assembles configuration objects for the MAD monitoring plugins and starts the CSV probe
 * reporter, reading most settings from the global system context. The builder methods are
 * independent of each other, except that startReporters calls csvReporter and creates and starts a
 * scheduler only when that returns a reporter. When enabled, csvReporter also stores the reporter
 * as a system-context attribute, so each call builds a new reporter and stores it again.
 */
package com.belberen.moca.mad;

import com.belberen.mad.autoprobe.configuration.AutoProbePluginConfiguration;
import com.belberen.mad.client.MadFactory;
import com.belberen.mad.client.MadUtil;
import com.belberen.mad.client.reporting.CsvReporter;
import com.belberen.mad.client.reporting.ReporterScheduler;
import com.belberen.mad.configuration.CorePluginConfiguration;
import com.belberen.mad.remote.configuration.RemotePluginConfiguration;
import com.belberen.mad.remote.protocol.CustomMessageDispatcher;
import com.belberen.mad.zabbix.configuration.ZabbixPluginConfiguration;
import com.belberen.moca.mad.custom.ExecutorStatusHandler;
import com.belberen.moca.mad.health.MocaHealthCheckContextProvider;
import com.belberen.moca.mad.zabbix.MocaZabbixConfiguration;
import com.belberen.moca.mad.zabbix.MocaZabbixDiscoveryHelper;
import com.belberen.moca.server.ServerUtils;
import com.belberen.moca.server.exec.SystemContext;
import com.belberen.moca.server.exec.SystemContextUtils;

import java.util.concurrent.TimeUnit;

public class MocaMadServerConfiguration {
    
    /**
     * The single enabled flag switches monitoring, the metric factory and JMX together, and every
     * core configuration shares one static health check context provider.
     */
    public static CorePluginConfiguration corePluginConfig(boolean enabled) {
        
        return CorePluginConfiguration.builder()
            .enableMonitoring(enabled)
            .factory(
                MadUtil.factory()
                       .enabled(enabled)
                       .enableJmx(enabled))
            .healthCheckContextProvider(_healthCheckContextProvider)
            .build();
    }
    
    /**
     * Auto-start is disabled in the built configuration.
     */
    public static AutoProbePluginConfiguration autoProbeConfig() {
        return AutoProbePluginConfiguration.builder()
            .enableAutoStart(false).build();
    }
    
    public static ZabbixPluginConfiguration zabbixPluginConfig(MadFactory madFactory) {
        return
            ZabbixPluginConfiguration.builder()
                .zabbixConfiguration(new MocaZabbixConfiguration(
                    ServerUtils.globalContext()))
                    .customZabbixHelper(new MocaZabbixDiscoveryHelper(madFactory))
                .build();
    }
    
    public static RemotePluginConfiguration remotePluginConfig() {
        SystemContext ctxt = ServerUtils.globalContext();
        // The MAD listening port comes from the server.mad-port setting.
        int port = SystemContextUtils.getIntegerSetting(ctxt,
                "server.mad-port");
        
        CustomMessageDispatcher dispatcher = new CustomMessageDispatcher();
        // The executor status handler is registered under custom message id 1001 before the
        // dispatcher is passed to the builder.
        dispatcher.registerCustomHandler(1001,
            new ExecutorStatusHandler());
        
        
        return RemotePluginConfiguration.builder()
            .customMessageDispatcher(dispatcher)
            .serverPort(port)
            .build();
    }
    
    public static CsvReporter csvReporter() {
        
        SystemContext sys = ServerUtils.globalContext();
        
        CsvReporter reporter = null;
        
        // Boolean.parseBoolean yields true only for a case-insensitive true, so any other value,
        // including an empty one, disables CSV reporting; with no entry the default true enables
        // it.
        boolean isEnabled = Boolean.parseBoolean(
            sys.getConfigurationElement("monitoring.csv-reporter-enabled", "true"));
        
        if (isEnabled) {
            
            int purgeKeepHours = 
                getRegistryIntValue(sys, "monitoring.csv-reporter-keep-hours", "72");
            
            int archiveKeepHours = 
                getRegistryIntValue(sys, "monitoring.csv-reporter-archive-keep-hours", "168");
            
            String archiveDir = 
                sys.getConfigurationElement("monitoring.csv-reporter-archive-directory");
            
            // Files are purged after purgeKeepHours (72 by default), the purge task runs every
            // purgeKeepHours with zero initial delay, and archives are purged after
            // archiveKeepHours (168 by default); the archive directory has no default.
            reporter = 
                CsvReporter.builder(sys.getConfigurationElement(
                        "monitoring.csv-reporter-directory", "$LESDIR/data/csv_probe_data"))
                    .purging(purgeKeepHours, TimeUnit.HOURS)
                    .purgeAll(true)
                    .purgePeriod(purgeKeepHours, TimeUnit.HOURS, 0, TimeUnit.HOURS)
                    .archiving(archiveDir)
                    .archivingPurge(archiveKeepHours, TimeUnit.HOURS)
                    .build();
            
            // Makes the reporter retrievable from the system context under the CsvReporter class
            // name.
            sys.putAttribute(CsvReporter.class.getName(), reporter);
        }
        
        return reporter;
    }
    
    /**
     * Returns null when CSV reporting is disabled, so callers must check before using the
     * scheduler; otherwise the scheduler is already started.
     */
    public static ReporterScheduler startReporters(MadFactory madFactory) {
        
        ReporterScheduler scheduler = null;
        
        CsvReporter reporter = csvReporter();
        
        if (reporter != null) {
            scheduler = ReporterScheduler.builder(madFactory, reporter).build();
            
            scheduler.start();
        }
        
        return scheduler;
    }
    
    /**
     * Reads the setting with its default and parses it as an int, giving 72 from the default "72";
     * a value such as 12h throws IllegalArgumentException naming both the key and the value found.
     */
    private static int getRegistryIntValue(SystemContext sys, String registryKey, String registryDefault) {
        String registryVal = sys.getConfigurationElement(registryKey, registryDefault);
        try {
            return Integer.parseInt(registryVal);
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("Invalid non-numeric value specified for the registry entry " + registryKey + ". Found value: " + registryVal);
        }
    }
    
    private static MocaHealthCheckContextProvider _healthCheckContextProvider = new MocaHealthCheckContextProvider();
}
