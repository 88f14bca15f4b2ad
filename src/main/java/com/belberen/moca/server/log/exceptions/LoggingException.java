/*
 * Checked exception for logging failures; both constructors pass the fixed error code 1 to the
 * parent exception, along with the message and an optional cause.
 */
package com.belberen.moca.server.log.exceptions;

import com.belberen.moca.MocaException;

/**
 * Exception for when our logging code throws an exception.
 */
public class LoggingException extends MocaException {
    private static final long serialVersionUID = -3258317795258009553L;

    public static final int CODE = 1;

    public LoggingException(String message) {
        super(CODE, message);
    }

    public LoggingException(String message, Throwable t) {
        super(CODE, message, t);
    }
}
