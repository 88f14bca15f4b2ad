/*
 * MocaRuntimeException reporting a badly formed call to a custom webservice, with error code 917.
 */
package com.belberen.moca.server.webservices.custom;

import com.belberen.moca.MocaRuntimeException;

/**
 * Thrown when a restful service is called incorrectly.
 */
public class CWSInvalidRequestException extends MocaRuntimeException {

    private static final long serialVersionUID = -6824819602741669078L;
    public static final int CODE = 917;
    /**
     * The ^error^ placeholder is filled from the error argument that the constructor adds.
     */
    private static final String MESSAGE = "Invalid CWS Request: [^error^]";

    public CWSInvalidRequestException(String error) {
        this(error, null);
    }

    public CWSInvalidRequestException(Throwable t) {
        // When only a cause is given, the error argument is null.
        this(null, t);
    }

    public CWSInvalidRequestException(String error, Throwable t) {
        super(CODE, MESSAGE, t);
        addArg("error", error);
    }
}
