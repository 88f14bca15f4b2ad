/*
 * Exposes four text dump operations as a management MXBean for JMX clients.
 */
package com.belberen.moca.mad;

import javax.management.MXBean;

@MXBean
public interface MonitoringMBean {
    String dumpSessionInformation();
    String dumpDatabaseConnectionInformation();
    String dumpConnectedUserInformation();
    String dumpNativeProcessInformation();
}
