package com.belberen.moca.common.service.exception;

/**
 * A service could not store what it was asked to.
 */
public class ServiceSaveException extends Exception {

    public ServiceSaveException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * A fixed serialVersionUID keeps serialized instances readable while the class stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;
}
