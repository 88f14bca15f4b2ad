package com.belberen.moca.web.rest.exceptions;

import javax.servlet.http.HttpServletResponse;

/**
 * Exception to represent the condition that a requested web resource was not found.
 *
 * HTTP 404 Not Found
 */
public class MocaComponentResourceNotFoundException extends WebServiceException {
    
    /**
     * Same 404 as ResourceNotFoundException, but the message carries the resource name.
     */
    public MocaComponentResourceNotFoundException(String resourceName) {
        super("The requested web resource [" + resourceName + "] was not found.",
              HttpServletResponse.SC_NOT_FOUND);
    }
    
    private static final long serialVersionUID = 1L;
}
