/*
 * MOCA exception for service-manager failures; every constructor passes the fixed CODE to
 * MocaException, with an optional message and cause.
 */
package com.belberen.moca.server.service;

import com.belberen.moca.MocaException;

/**
 * Service Manager specific MOCA exception.
 */
public class ServiceManagerException extends MocaException {

    /**
     * All three constructors pass this code, so every instance of this type carries it.
     */
    public static final int CODE = 815;
    
    private static final long serialVersionUID = 7334097353727771101L;
    
    public ServiceManagerException() {
        super(CODE);
    }
    
    public ServiceManagerException(String msg) {
        super(CODE, msg);
    }

    public ServiceManagerException(String msg, Throwable t) {
        super(CODE, msg, t);
    }
}
