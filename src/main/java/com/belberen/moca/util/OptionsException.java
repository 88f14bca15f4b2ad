package com.belberen.moca.util;

/**
 * Thrown by {@link Options#parse} for an unknown option or a missing option argument.
 */
public class OptionsException extends Exception {

    /**
     * The message names the option, such as "-x" when it is unknown.
     */
    public OptionsException(String message) {
        super(message);
    }

    private static final long serialVersionUID = 1L;
}
