package com.belberen.moca.job;

import com.belberen.moca.MocaException;

/**
 * Builds off of the framework for defining exceptions.
 * @see com.belberen.moca.MocaException
 */
public class JobException extends MocaException {
    /**
     * The MOCA error code associated with this exception
     */
    public static final int CODE = 535;
    /**
     * Fixed serial version; changing it makes previously serialized instances of this exception
     * unreadable.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Create a new exception with just a message.
     * 
     * @param msg The message to represent this exception
     */
    public JobException(String msg) {
        // Every instance carries error code 535, so callers can match job failures by code alone.
        super(CODE, msg);
    }
    
    /**
     * Create a new exception with a specific message and a root cause
     * 
     * @param msg The message to represent this exception
     * @param e The root throwable that is the cause of this throwable
     */
    public JobException(String msg, Throwable e) {
        super(CODE, msg, e);
    }
}
