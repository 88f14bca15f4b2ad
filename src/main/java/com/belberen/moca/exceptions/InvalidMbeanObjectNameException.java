/*
 * An error with code 912, raised when an argument holds a character that is not allowed in a JMX
 * object name. The argument's name fills the argid placeholder in the message.
 */
package com.belberen.moca.exceptions;

import com.belberen.moca.MocaException;

public class InvalidMbeanObjectNameException extends MocaException {
    
    private static final long serialVersionUID = 5884353782875812658L;
    public static final int CODE = 912;
    public static final String MSG = "^argid^ contains one of the following illegal characters: [\" , ? * : =]";
    
    public InvalidMbeanObjectNameException(String argumentName) {
        super(CODE, MSG);
        addArg("argid", argumentName);
    }
}
