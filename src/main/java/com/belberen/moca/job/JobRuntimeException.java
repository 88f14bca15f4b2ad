package com.belberen.moca.job;

import com.belberen.moca.MocaRuntimeException;

/**
 * Builds off of the framework for defining unchecked exceptions.
 * @see com.belberen.moca.MocaRuntimeException
 */
public class JobRuntimeException extends MocaRuntimeException {
    /**
     * The MOCA error code associated with this exception
     */
    public static final int CODE = JobException.CODE;
    /**
     * Fixed serial version; changing it breaks deserialization of instances written earlier.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Create a new exception with just a message.
     * 
     * @param msg The message to represent this exception
     */
    public JobRuntimeException(String msg) {
        // Shares JobException's code so checked and unchecked job failures report the same error
        // number.
        super(CODE, msg);
    }
    
    /**
     * Create a new exception with a specific message and a root cause
     * 
     * @param msg The message to represent this exception
     * @param e The root throwable that is the cause of this throwable
     */
    public JobRuntimeException(String msg, Throwable e) {
        // The cause is kept, so the original stack trace stays reachable through this exception.
        super(CODE, msg, e);
    }
}
