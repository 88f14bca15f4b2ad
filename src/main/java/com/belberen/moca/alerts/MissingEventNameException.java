package com.belberen.moca.alerts;

/**
 * Thrown when the XML has no event name.
 */
public class MissingEventNameException extends EMSFailureException {
    
    public static final int CODE = 852;
    private static final long serialVersionUID = 1670300568764862415L;
    private static final String msg = "XML passed without an Event Name.";

    /**
     * Takes no arguments: the message has no placeholders and the code is always 852.
     */
    public MissingEventNameException() {
        super(CODE, msg);
    }
}
