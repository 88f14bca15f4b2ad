package com.belberen.moca.alerts;

/**
 * Exception to ensure that any changes to an Event with priming that is locked will cause 
 * an exception.
 *
 */
public class PrimeLockException extends EMSFailureException {

    public static final int CODE = 857;
    private static final long serialVersionUID = 8155671345128399939L;
    private static final String msg = "Event ^event^ cannot be primed as priming is locked.";
    
    public PrimeLockException(String event) {
        super(CODE, msg);
        // Fills the ^event^ placeholder so the message names the event whose priming is locked.
        this.addArg("event", event);
    }
    
}
