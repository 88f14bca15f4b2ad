package com.belberen.moca.server.legacy;

import com.belberen.moca.MocaException;

/**
 * Exception which indicates that a requested managed method was not found.
 */
public class ManagedMethodNotFoundException extends MocaException {

    /** Exception code */
    public static final int CODE = 538;

    /** Unique serialization ID */
    private static final long serialVersionUID = -8373066961384775545L;

    /**
     * Constructor.
     *
     * @param function the function that was not found
     * @param detail details of the exception (may be NULL)
     */
    public ManagedMethodNotFoundException(String function, String detail) {
        // The ^method^ and ^detail^ placeholders are filled from the args added below, so the arg
        // names must match them exactly.
        super(CODE, "Invalid managed method (^method^): ^detail^");
        addArg("method", function);
        addArg("detail", detail);
    }
}
