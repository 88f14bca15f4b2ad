package com.belberen.moca.server.log;

import com.belberen.moca.MocaException;

/**
 * This exception is to represent in the case that a logging issue exists.
 * 
 * 
 */
public class LoggingException extends MocaException {
    private static final long serialVersionUID = -3258317795258009553L;
    /**
     * Every logging exception reports the same error code, so callers can tell them apart only by
     * the diagnostic text or the cause.
     */
    private final static int _errorCode = 1;

    /**
     * Constructor for logging exception that accepts a diagnostic string.
     * 
     * @param diag the diagnostic string.
     */
    public LoggingException(String diag) {
        super(_errorCode, diag);
    }
    
    /**
     * Constructor that accepts a diagnostic string and root cause.
     * 
     * @param diag the diagnostic string.
     * @param cause the root cause of the issue.
     */
    public LoggingException(String diag, Throwable cause) {
        super(_errorCode, diag, cause);
    }
}
