package com.belberen.moca.server.webservices.security;

import com.belberen.moca.MocaRuntimeException;

/**
 * An exception used to indicate to the user that their web-request was not
 * handled because the response which would need to be sent back was
 * considered unsafe because of the detection of an XSS attack.
 *
 */
public class XssDetectionException extends MocaRuntimeException {
    private static final long serialVersionUID = 6765915779863352689L;
    /**
     * Fixed code 911 so callers can tell this rejection apart from other MocaRuntimeException
     * failures.
     */
    private static final int CODE = 911;
    private static String message = "Unsafe content (XSS) detected in the response data";
    
    /**
     * Takes no arguments, so every instance carries the same code and message.
     */
    public XssDetectionException() {
        super(CODE, message);
    }
}
