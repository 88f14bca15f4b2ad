package com.belberen.moca.components.base;

import com.belberen.moca.MocaException;

/**
 * Exception to thrown when an error occurs trying to communicate with the HTTP
 * service.
 */
public class HttpServiceException extends MocaException {

    /**
     * Error code of the message
     */
    public static final int CODE = 352;
    
    /**
     * Constructor of the exception, once again should always throw the reason
     * in this case as to what happened in between.
     * @param detail The underlying cause.
     * @param cause The cause of the issue that occurred
     */
    public HttpServiceException(final String detail, final Throwable cause) {
        // The detail fills ^detail^ in the message, and the cause is kept for the stack trace.
        super(CODE, "HTTP communication failure (^detail^)", cause);
        this.addArg("detail", detail);
    }

    /**
     * Serialization Id
     */
    private static final long serialVersionUID = -6865414324357629696L;
    
}
