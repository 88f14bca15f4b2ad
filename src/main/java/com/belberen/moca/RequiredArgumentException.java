package com.belberen.moca;

/**
 * A component was called without an argument it requires. The argument name is kept under
 * "argname".
 */
public class RequiredArgumentException extends MocaException {
    private static final long serialVersionUID = -2170649326185029861L;
    public static final int CODE = 2965;

    public RequiredArgumentException(String argName) {
        super(CODE, "Argument ^argname^ is required");
        // Fills the ^argname^ marker of the message.
        addArg("argname", argName);
    }

    public RequiredArgumentException(String command, String argName) {
        super(CODE, "Argument ^argname^ is required for ^command^");
        // Each marker in the message needs its own argument, so both argname and command are
        // added.
        addArg("argname", argName);
        addArg("command", command);
    }
}
