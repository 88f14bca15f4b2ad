/*
 * Reports a failed file removal under code 859, binding the given file name through addArg to the
 * ^filename^ placeholder in the message.
 */
package com.belberen.moca.alerts;

/**
 * Thrown when removing an XML file fails.
 *
 */
public class FileRemovalException extends EMSException {
    
    public static final int CODE = 859;
    private static final long serialVersionUID = -2074568137109061593L;
    private static final String msg = "File removal has failed on file ^filename^.";

    public FileRemovalException(String fileName) {
        super(CODE, msg);
        this.addArg("filename", fileName);
    }

}
