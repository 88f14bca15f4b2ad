package com.belberen.moca.exceptions;

import com.belberen.moca.MocaException;

/**
 * An exception running encountered which is not meant to be handled.
 */
public class UnexpectedException extends MocaException {

    private static final long serialVersionUID = 3256442512435853365L;
    public static final int CODE = 502;

    public UnexpectedException(Throwable t) {
        // The message embeds t.toString(), and t is also kept as the cause so that its stack trace
        // is preserved.
        super(CODE, "Caught exception "+t, t);
    }
}
