package com.belberen.moca.server.exec;

import com.belberen.moca.MocaRuntimeException;

/**
 * Thrown for an unimplemented operation.
 */
public class UnimplementedOperationException extends MocaRuntimeException {

    /**
     * Unchecked, so callers need not declare it.
     */
    private static final long serialVersionUID = 8001584912403112745L;
    /**
     * Error code 532 comes with every instance.
     */
    public static final int CODE = 532;

    /**
     * Creates a new UnimplementedOperationException with the given message.
     */
    public UnimplementedOperationException(String message) {
        // The message is passed through without change and is always paired with code 532.
        super(CODE, message);
    }
}
