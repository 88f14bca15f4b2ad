// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.zabbix.jmx;

import javax.management.MXBean;

/**
 * Base of the discovery MXBeans that Zabbix queries over JMX; products add their discovery
 * operations.
 */
@MXBean
public interface ZabbixDiscoveryMXBean {
}
