package com.belberen.moca.server;

/**
 * A class that describes the exceptions thrown when configrating the server 
 * at startup.
 *
 */
public class SystemConfigurationException extends Exception {

    private static final long serialVersionUID = -2513560006305678211L;
    
    /**
     * Creates a new {@link SystemConfigurationException} with the given
     * message.
     * @param a_message the message explaining the {@link Throwable}
     */
    public SystemConfigurationException(String a_message) {
        // Checked, so callers of ServerContextFactory.initialize must handle a startup
        // misconfiguration explicitly rather than letting it escape unnoticed.
        super(a_message);
    }
    
    /**
     * Creates a new {@link SystemConfigurationException} with the given
     * message and cause.
     * @param a_message the message explaining the {@link Throwable}
     * @param a_cause the cause of the exception
     */
    public SystemConfigurationException(String a_message, Throwable a_cause) {
        // Keeps the underlying cause so the original failure stays visible in the stack trace.
        super(a_message, a_cause);
    }

}
