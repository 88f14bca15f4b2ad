package com.belberen.moca.exceptions;

import com.belberen.moca.MocaException;

/**
 * An argument has a value that is not allowed. The argument name is kept under "argid".
 */
public class InvalidArgumentException extends MocaException {
    private static final long serialVersionUID = 4418293450186379812L;
    public static final int CODE = 507;

    public InvalidArgumentException(String argName) {
        // The message refers to ^argid^, the same name the argument is added under below.
        super(CODE, "Invalid argument: ^argid^");
        addArg("argid", argName);
    }
}
