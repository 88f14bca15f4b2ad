package com.belberen.moca.components.base;

import com.belberen.moca.MocaException;

/**
 * Exception class for FTP service exceptions
 */
public class FTPServiceException extends MocaException {

    /**
     * Error code of the message
     */
    public static final int CODE = 804;
    
    /**
     * Constructor of the exception, once again should always throw the reason
     * in this case as to what happened in between.
     * @param detail
     */
    public FTPServiceException(final String detail, Throwable throwable) {
        // The detail argument fills the ^detail^ placeholder in the message.
        super(CODE, "FTP communication failure (^detail^)", throwable);
        this.addArg("detail", detail);
    }

    private static final long serialVersionUID = -5529811994253867255L;

}
