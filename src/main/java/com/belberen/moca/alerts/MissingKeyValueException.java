package com.belberen.moca.alerts;

/**
 * Exception to ensure the XML has a key.
 *
 */
public class MissingKeyValueException extends EMSFailureException {
    
    public static final int CODE = 854;
    private static final long serialVersionUID = -9147673955398406115L;
    private static final String msg = "XML passed without a Key Value.";

    /**
     * Takes no arguments: the message has no placeholders and the code is always 854.
     */
    public MissingKeyValueException() {
        super(CODE, msg);
    }
}
