package com.belberen.moca.server;

/**
 * A class that describes the exceptions thrown when configrating the server 
 * at startup
 */
public class SystemConfigurationRuntimeException extends RuntimeException {

    private static final long serialVersionUID = -4574155347029107779L;

    /**
     * Creates a new {@link SystemConfigurationRuntimeException} with the given message.
     * @param a_message the message explaining the {@link Throwable}
     */
    public SystemConfigurationRuntimeException(String a_message) {
        // Unchecked counterpart of SystemConfigurationException, for configuration failures raised
        // where a checked exception cannot be declared.
        super(a_message);
    }
    
    /**
     * Creates a new {@link SystemConfigurationRuntimeException} with the given message and cause.
     * @param a_message the message explaining the {@link Throwable}
     * @param a_cause the cause of the exception
     */
    public SystemConfigurationRuntimeException(String a_message, Throwable a_cause) {
        // Keeps the underlying cause so the original failure stays visible in the stack trace.
        super(a_message, a_cause);
    }
}
