package com.belberen.moca.web.rest.exceptions;

import javax.servlet.http.HttpServletResponse;

/**
 * Exception to represent the condition that a requested web resource was not found.
 *
 * HTTP 404 Not Found
 */
public class ResourceNotFoundException extends WebServiceException {
    
    /**
     * Use this when there is no resource name to report; the message stays generic.
     */
    public ResourceNotFoundException() {
        super("The requested web resource was not found.", 
              HttpServletResponse.SC_NOT_FOUND);
    }
    
    private static final long serialVersionUID = 1L;
}
