/*
 * MOCA exception for service-reader failures; every constructor passes the fixed CODE to
 * MocaException, with an optional message and cause.
 */
package com.belberen.moca.server.service;

import com.belberen.moca.MocaException;

/**
 * Service reader specific MOCA exception.
 */
public class ServiceReaderException extends MocaException {

    /**
     * All three constructors pass this code, so every instance of this type carries it.
     */
    public static final int CODE = 816;
    
    private static final long serialVersionUID = -5785795423717869076L;
    
    public ServiceReaderException() {
        super(CODE);
    }
    
    public ServiceReaderException(String msg) {
        super(CODE, msg);
    }
    
    public ServiceReaderException(String msg, Throwable t) {
        super(CODE, msg, t);
    }
}
