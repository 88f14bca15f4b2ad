package com.belberen.moca.server.log.exceptions;

import com.belberen.moca.MocaRuntimeException;

/**
 * Exception for when our logging code that should have never thrown exception
 * does somehow.
 */
public class LoggingRuntimeException extends MocaRuntimeException {
    private static final long serialVersionUID = -3258317795258009553L;

    /**
     * Uses the same code value as LoggingException, so the code alone does not tell checked from
     * unchecked failures.
     */
    public static final int CODE = 1;

    public LoggingRuntimeException(String message) {
        super(CODE, message);
    }

    public LoggingRuntimeException(String message, Throwable t) {
        super(CODE, message, t);
    }
}
