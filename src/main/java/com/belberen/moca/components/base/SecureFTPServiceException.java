package com.belberen.moca.components.base;

import com.belberen.moca.MocaException;

/**
 * Exception to thrown when an error occurs trying to communicate with the SFTP
 * service.
 */
public class SecureFTPServiceException extends MocaException {

    public static final int CODE = 807;

    /**
     * Constructor of the exception, once again should always throw the reason
     * in this case as to what happened in between.
     *
     * @param detail The underlying cause.
     * @param cause The cause of the issue that occurred
     */
    public SecureFTPServiceException(final String detail, final Throwable cause) {
        // The detail fills ^detail^, and the cause is kept for the stack trace.
        super(CODE, "SFTP communication failure (^detail^)", cause);
        this.addArg("detail", detail);
    }

    /**
     * Serialization Id
     */
    private static final long serialVersionUID = -2762680053619897114L;
}
