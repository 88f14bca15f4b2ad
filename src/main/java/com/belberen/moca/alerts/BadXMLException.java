/*
 * Reports invalid XML given to EMS under code 856, storing the supplied text as the message
 * argument that fills the ^message^ placeholder.
 */
package com.belberen.moca.alerts;

/**
 * Thrown when invalid XML is passed to EMS.
 */
public class BadXMLException extends EMSFailureException {
    public static final int CODE = 856;
    private static final long serialVersionUID = -3567771217498938620L;
    private static final String msg = "Invalid XML passed to EMS: ^message^";
    
    public BadXMLException(String message) {
        super(CODE, msg);
        this.addArg("message", message);
    }
}
