package com.belberen.bpp;

import com.belberen.moca.MocaException;

/**
 * Exception indicating that no server is configured for the BPP module.
 */
public class NoServerConfiguredException extends MocaException {
    /**
     * Serial version id
     */
    private static final long serialVersionUID = -1454624174709097520L;
    
    /**
     * Error code
     */
    private static final int ERROR_CODE = 900;

    /**
     * Constructor
     */
    public NoServerConfiguredException() {
        // Carries no arguments; the message is fixed.
        super(ERROR_CODE, "No BPP server in registry");
    }
}
