package com.welvatia.moca.crypto;

import com.belberen.moca.MocaException;

/**
 * A class representing {@link Exception} thrown during Encryption operations.
 *
 */
public class EncryptionException extends MocaException {

    /**
     * Constructor to create an Encryption Exception.
     * @param message - The exception message
     */
    public EncryptionException(String message) {
        // Every encryption failure carries the same code, 217, so callers can tell these apart
        // from other MocaExceptions.
        super(CODE, message);
    }

    /**
     * Constructor to create an Encryption Exception.
     * @param message - The exception message
     * @param t - The Throwable to wrap in the exception
     */
    public EncryptionException(String message, Throwable t) {
        super(CODE, message, t);
    }

    public static final int CODE = 217;

    private static final long serialVersionUID = -5044337777066483694L;
}
