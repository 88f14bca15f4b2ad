package com.belberen.moca.mad.zabbix;

import com.belberen.mad.zabbix.configuration.ZabbixConfiguration;
import com.belberen.moca.server.exec.SystemContext;

/**
 * The server's Zabbix settings for the Zabbix plugin: the registry's [zabbix] section. The
 * plugin of this build reads none of them.
 */
public class MocaZabbixConfiguration implements ZabbixConfiguration {

    /**
     * The context is taken but nothing is kept, so the object carries no settings.
     */
    public MocaZabbixConfiguration(SystemContext sys) {
    }
}
