package com.belberen.moca.alerts;

/**
 * An MocaException for EMS to throw in different failure scenarios
 *
 */
public class EMSFailureException extends EMSException {

    private static final long serialVersionUID = 3829221043087603579L;

    /**
     * Base for EMS failure cases; subclasses fix the code and message text.
     */
    public EMSFailureException(int code, String msg) {
        super(code, msg);
    }

}
