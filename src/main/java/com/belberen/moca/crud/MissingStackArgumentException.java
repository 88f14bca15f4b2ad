package com.belberen.moca.crud;

import com.belberen.moca.MocaException;

/**
 * MissingStackArgumentException - Extends MocaException to allow for
 * clients to throw an exception that indicates a required argument
 * was missing from the argument stack.
 */
public class MissingStackArgumentException extends MocaException {
    private static final long serialVersionUID = -8024067089893503027L;

    /**
     * Constructs a new missing stack argument exception.
     * @param errorCode the error code to be used for the generated
     * error.
     */
    public MissingStackArgumentException(int errorCode, String paramName, String colName) {
        // The error code comes from the caller; the parameter and column names are added as an
        // argument for the message.
        super(errorCode);
        addArg(paramName, colName);
    }
}
