/*
 * Copies the JVM system properties into a key-sorted map once, at construction, and hands that
 * same map out.
 */
package com.belberen.moca.web.console;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class SystemPropertyInformation {
    private final Map<String, String> _map;
    
    public SystemPropertyInformation() {
        Properties properties = System.getProperties();
        // The raw cast lets the Properties entries fill a TreeMap, which orders them by key.
        _map = new TreeMap<>((Map)properties);
    }
    
    /**
     * @return the map
     */
    public Map<String, String> getSystemProperties() {
        return _map;
    }
}
