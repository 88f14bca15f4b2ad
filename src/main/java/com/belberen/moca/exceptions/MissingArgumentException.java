package com.belberen.moca.exceptions;

import com.belberen.moca.MocaException;

/**
 * A command was run without one of its required arguments. The argument name is kept under
 * "argid".
 */
public class MissingArgumentException extends MocaException {
    private static final long serialVersionUID = -6051249361723790155L;
    public static final int CODE = 505;

    public MissingArgumentException(String argName) {
        // The message refers to ^argid^, the same name the missing argument is added under below.
        super(CODE, "Missing argument: ^argid^");
        addArg("argid", argName);
    }
}
