package com.belberen.moca.servlet;

import com.belberen.moca.MocaException;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * An <code>AuthorizationException</code> is thrown if the user isn't 
 * authorized for an operation.  Generally this will be for certain web methods
 * exposed through MCS.
 *
 */
@ResponseStatus(value=HttpStatus.FORBIDDEN, reason="Unauthorized endpoint")
public class AuthorizationException extends MocaException {

    private static final long serialVersionUID = -4382026023702045682L;
    private static final int ERRORCODE = 544;
    
    /**
     * Creates an authoriation exception
     */
    public AuthorizationException(String msg, String endpointName) {
        // The error code 544 is fixed for every authorization failure; the endpoint name is
        // carried as the "command" argument for the message.
        super(ERRORCODE, msg);
        addArg("command", endpointName);
    }
    
}
