package com.belberen.moca.server.service;

import java.util.Map;

/**
 * Base for application start/stop descriptions; subclasses read _debug to decide how verbose
 * execution is.
 */
public abstract class StartStopInfo {
    
    boolean _debug = false;
    
    StartStopInfo() {
        
    }
    
    /**
     * Executes the startup information for this instance 
     * @param applicationName The application for which this exe is running
     * @param environment The current environment
     * @throws ServiceManagerException
     */
    abstract void exec(String applicationName, Map<String, String> environment) throws ServiceManagerException;

    /**
     * Describes the startup information for this instance 
     */
    abstract public String toString();
    
    /**
     * One-way switch: once enabled, debug cannot be turned off on this instance.
     */
    public void setDebug() {
        _debug = true;
    }
}
