package com.belberen.moca.web.rest.exceptions;

import javax.servlet.http.HttpServletResponse;

/**
 * Exception to represent the condition that an unsupported HTTP request method was
 * provided in the user request.
 *
 * HTTP 405 Method no Allowed
 */
public class UnsupportedHttpRequestMethodException extends WebServiceException {
    
    /**
     * The method name goes into the message as given; the status is 405.
     */
    public UnsupportedHttpRequestMethodException(String httpMethod) {
        super("The " + httpMethod + " request method is not supported for this resource.",
        	  HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }
    
    private static final long serialVersionUID = 1L;    
}
