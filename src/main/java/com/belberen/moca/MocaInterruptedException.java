package com.belberen.moca;

/**
 * Thrown when the running thread was interrupted (or its I/O was); unchecked, so it passes
 * through code that cannot declare checked exceptions.
 */
public class MocaInterruptedException extends MocaRuntimeException {
    private static final long serialVersionUID = -1905764528310741602L;
    /**
     * Fixed code for every interruption, so handlers can match getErrorCode against CODE.
     */
    public static final int CODE = 533;

    public MocaInterruptedException(Throwable cause) {
        super(CODE, "Thread interrupted", cause);
    }
}
