// Stand-in for the BPP storage service client (outside code), kept in stubs/.
package com.belberen.bpp.storage;

/**
 * A value could not be converted to an OData type.
 */
public class InvalidTypeConversionException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidTypeConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
