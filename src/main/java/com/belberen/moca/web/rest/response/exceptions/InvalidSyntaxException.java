package com.belberen.moca.web.rest.response.exceptions;

import javax.servlet.http.HttpServletResponse;

import com.belberen.moca.web.rest.exceptions.WebServiceException;

/**
 * Thrown if an invalid syntax is provided in the request 
 * for an argument
 */
public class InvalidSyntaxException extends WebServiceException {
    private static final long serialVersionUID = 1L;

    public InvalidSyntaxException(String syntaxType, String syntax) {
        // Both values are echoed in brackets as received, and the failure is reported as a 400
        // because the request text is at fault.
        super(
                "The syntax ["+syntax+"] is invalid "
                        + "for the [" + syntaxType + "] argument.",
                HttpServletResponse.SC_BAD_REQUEST);
    }

}
