/*
 * Unchecked exception with error code 916 whose message names the missing argument through the
 * ^arg^ placeholder.
 */
package com.belberen.moca;

import com.belberen.moca.exceptions.MissingArgumentException;

/**
 * Exception generated when an Moca action is missing one of its required 
 * parameters. 
 * 
 */
public class MissingActionArgumentException extends MocaRuntimeException {
    private static final long serialVersionUID = 1L;
    public static final int CODE = 916;
    private static final String MESSAGE = "Missing required argument [^arg^]";
    
    public MissingActionArgumentException(String argName) {
        super(CODE, MESSAGE);
        // Stored under "arg" to match the placeholder in MESSAGE.
        addArg("arg", argName);
    }
    
    /**
     * Both converting constructors read the name by key: argname here, argid below.
     */
    public MissingActionArgumentException(RequiredArgumentException e) {
        this(e.getArgValue("argname").toString());
    }
    
    public MissingActionArgumentException(MissingArgumentException e) {
        this(e.getArgValue("argid").toString());
    }
}
