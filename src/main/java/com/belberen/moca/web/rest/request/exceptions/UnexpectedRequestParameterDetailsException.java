package com.belberen.moca.web.rest.request.exceptions;

import com.belberen.moca.web.rest.exceptions.WebServiceRuntimeException;

/**
 * Thrown whenever a request parameter with unexpected details is found
 * by a module specialized in processing that specific parameter.
 * We assume that such cases are internal errors that may need
 * developer intervention / analysis.
 * 
 */
public class UnexpectedRequestParameterDetailsException extends WebServiceRuntimeException {

    private static final long serialVersionUID = 1L;
    
    /**
     * 
     * @param parameterName The parameter name 
     */
    public UnexpectedRequestParameterDetailsException(String parameterName) {
        // Status 500 marks this as an internal error, unlike the 400 format exceptions.
        super("Argument [" + parameterName + "] has an unexpected " +
                "number of values.", 500);
    }
}
