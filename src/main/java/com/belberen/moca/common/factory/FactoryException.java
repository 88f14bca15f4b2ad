package com.belberen.moca.common.factory;

/**
 * Unchecked failure of an {@link ObjectFactory} to create its object.
 */
public class FactoryException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FactoryException(String message, Throwable cause) {
        // The cause is kept, so the original failure shows in the stack trace.
        super(message, cause);
    }
}
