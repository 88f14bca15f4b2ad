// Stand-in for the monitoring library MAD (a separate product), kept in stubs/.
package com.belberen.mad.zabbix.configuration;

/**
 * The product's Zabbix settings, handed to the Zabbix plugin; the stand-in reads none.
 */
public interface ZabbixConfiguration {
}
