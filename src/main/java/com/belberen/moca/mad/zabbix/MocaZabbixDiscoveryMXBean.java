package com.belberen.moca.mad.zabbix;

import com.belberen.mad.zabbix.jmx.ZabbixDiscoveryMXBean;

import javax.management.MXBean;

@MXBean
public interface MocaZabbixDiscoveryMXBean extends ZabbixDiscoveryMXBean {
    /**
     * Returns discovery data for the given product's task IDs as a string.
     */
    public String discoverTaskIds(String product);
    
    /**
     * Discover the task IDs and filter to either running tasks or not
     * @param product The product off of which to discover
     * @param running optional filter for running or not running tasks null
     *        allows all tasks
     */
    public String discoverRunningTaskIds(String product, Boolean running);
}
