package com.belberen.moca.server;

import com.belberen.moca.MocaException;

/**
 * Represents a type mismatch when retrieving values.  This can be thrown
 * if the user requests values that don't exist in the system.
 *
 */
public class TypeMismatchException extends MocaException {
    public static final int CODE = 504;
    
    private static final long serialVersionUID = 4049360723645050935L;

    /**
     * Constructs an {@link TypeMismatchException} for the given type
     * @param type  type name
     */
    public TypeMismatchException(String type) {
        // The ^type^ placeholder is filled from the "type" argument added next; both names must
        // match.
        super(CODE, "Type mismatch: Expected ^type^");
        addArg("type", type);
    }
   
}
