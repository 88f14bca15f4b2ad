package com.belberen.moca.web.rest.request.exceptions;

import com.belberen.moca.web.rest.exceptions.WebServiceException;

/**
 * Thrown whenever a RequestParameter representing a URI argument is in an
 * invalid format.
 * 
 */
public class UnsupportedRequestParameterFormatException extends WebServiceException {
    private static final long serialVersionUID = 1L;

    /**
     * 
     * @param parameterName The parameter name 
     */
    public UnsupportedRequestParameterFormatException(String parameterName) {
        // Status 400: the client sent a parameter value in a form that is not supported.
        super("Unsupported web service request parameter format ["
            + parameterName + "].", 400);
    }
}
