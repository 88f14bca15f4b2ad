package com.belberen.moca.mad.zabbix;

/**
 * Holds the template product name for the Zabbix template discovery
 * plugin.
 */
public class ZabbixTemplateHook {
    /**
     * Null until the setter is called; the getter returns it unchanged.
     */
    private String _templateName;

    /**
     * Returns the name of the template, using the product name
     */
    public String getTemplateProductName() {
        return _templateName;
    }

    /**
     * Set the name of the template using the product name
     */
    public void setTemplateProductName(String templateName) {
        this._templateName = templateName;
    }
}
