/*
 * Runs a configured command line as an application's start or stop step, printing progress to
 * standard output and passing the environment map through to ServiceTools.executeCommand.
 */
package com.belberen.moca.server.service;

import java.util.Map;

public class ExeStartStopInfo extends StartStopInfo {
    
    private final String _command;
    
    /**
     * This class is used to contain command executable startup information.
     * 
     * @param command The command to start the application
     */
    ExeStartStopInfo(String command) {
        _command = command;
    }
    
    @Override
    void exec(String applicationName, Map<String, String> environment) throws ServiceManagerException {
        System.out.println("Starting application: " + applicationName);
        
        try {
            System.out.println("Executing command: " + _command);
            System.out.println();
            
            // The output stream is System.out only after setDebug has been called on this
            // instance; otherwise null is passed.
            ServiceTools.executeCommand(_command, environment, _debug ? System.out : null);
        }
        catch (ServiceManagerException e) {
            // The stack trace is printed here and the same exception is rethrown unchanged to the
            // caller.
            e.printStackTrace();
            throw e;
        }
    }
    
    @Override
    public String toString() {
        return _command;
    }
}
