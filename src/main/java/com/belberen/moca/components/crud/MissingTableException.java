/*
 * A MOCA error built from the fixed code 2959 alone, passing nothing else to MocaException.
 */
package com.belberen.moca.components.crud;

import com.belberen.moca.MocaException;

@SuppressWarnings("javadoc")
public class MissingTableException extends MocaException {
    
    public static final int CODE = 2959;

    private static final long serialVersionUID = -2552192230828212529L;
    
    public MissingTableException() {
        super(CODE);
    }

}
