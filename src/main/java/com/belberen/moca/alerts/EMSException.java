package com.belberen.moca.alerts;

import com.belberen.moca.MocaException;

/**
 * An MocaException for EMS to use.
 */
public class EMSException extends MocaException {
    
    private static final long serialVersionUID = -5404446062864128303L;

    /**
     * Code and message text pass straight to MocaException; subclasses supply fixed codes.
     */
    public EMSException(int code, String msg) {
        super(code, msg);
    }

}
