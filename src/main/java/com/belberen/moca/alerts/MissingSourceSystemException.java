package com.belberen.moca.alerts;

/**
 * Thrown when the XML has no source system.
 */
public class MissingSourceSystemException extends EMSFailureException {
    
    public static final int CODE = 853;
    private static final long serialVersionUID = -7373652159274570587L;
    private static final String msg = "XML passed without a Source System.";

    /**
     * Takes no arguments: the message has no placeholders and the code is always 853.
     */
    public MissingSourceSystemException() {
        super(CODE, msg);
    }
}
