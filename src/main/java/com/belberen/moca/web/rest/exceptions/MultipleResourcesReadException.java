package com.belberen.moca.web.rest.exceptions;

import javax.servlet.http.HttpServletResponse;

/**
 * Exception to represent that multiple resources were found when attempting to read.
 *
 * HTTP 500 Internal Service Error
 */
public class MultipleResourcesReadException extends WebServiceException {
    
    /**
     * A key that matches several rows is treated as a server fault (500), not as a client error.
     */
    public MultipleResourcesReadException() {
        super("The system failed to perform the requested action because the primary key matched multiple instances.",
              HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
    
    private static final long serialVersionUID = 1L;
}
