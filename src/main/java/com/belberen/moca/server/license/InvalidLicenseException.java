/*
 * Signals a license that failed validation, always with error code 506 and a message, optionally
 * wrapping the underlying cause.
 */
package com.belberen.moca.server.license;

import com.belberen.moca.MocaException;

public class InvalidLicenseException extends MocaException {

    public static final int CODE = 506;
    
    /**
     * Unique serialization ID
     */
    private static final long serialVersionUID = 20061101L;

    public InvalidLicenseException(String message) {
        super(CODE,message);
    }

    public InvalidLicenseException(String message, Throwable cause) {
        super(CODE,message,cause);
    }

}
