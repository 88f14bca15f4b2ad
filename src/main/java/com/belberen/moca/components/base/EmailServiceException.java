package com.belberen.moca.components.base;

import com.belberen.moca.MocaException;

/**
 * Exception to throw when an error occurs trying to communicate with the SMTP 
 * server for email.
 */
public class EmailServiceException extends MocaException {

    /**
     * Error code of the message
     */
    public static final int CODE = 803;
    
    /**
     * Error message of the message
     */
    public static final String MSG = "SMTP communication failure (^detail^)";
    
    /**
     * Constructor of the exception, once again should always throw the reason
     * in this case as to what happened in between.
     * @param detail
     */
    public EmailServiceException(final String detail) {
        // The ^detail^ placeholder in MSG is filled from the detail argument added below.
        super(CODE, MSG);
        this.addArg("detail", detail);
    }
    
    /**
     * Constructor for Email Service Exception.
     * @param detail The detail of the exception
     * @param cause The cause of the thrown exception
     */
    public EmailServiceException(final String detail, final Throwable cause) {
        // Same as above, but keeps the underlying cause.
        super(CODE, MSG, cause);
        this.addArg("detail", detail);
    }

    /**
     * Serialization Identifier
     */
    private static final long serialVersionUID = 2195712567448764863L;
    
}
