package com.belberen.moca.client;

/**
 * Thrown when data read in the flat results format is malformed.
 */
public class ProtocolException extends Exception {
    /**
     * Checked, so every caller of the decoder must handle malformed data.
     */
    private static final long serialVersionUID = 4185326904211457315L;

    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException(String message, Throwable cause) {
        super(message, cause);
    }
}
