/*
 * Reports a file read error under code 862; one constructor appends " - " plus a detail to the
 * fixed prefix, the other sends the prefix alone.
 */
package com.belberen.moca.alerts;

/**
 * Exception for reporting a file read error.
 *
 */
public class FileReadException extends EMSException {

    public static final int CODE = 862;
    private static final long serialVersionUID = -3055777201469212088L;
    private static final String msg = "File read error: ";
    
    public FileReadException(String message) {
        super(CODE, msg + " - " + message);
    }
    
    public FileReadException() {
        super(CODE, msg);
    }
}
