package com.belberen.moca.web.rest.exceptions;

import javax.servlet.http.HttpServletResponse;

/**
 * Exception to represent that a provided web resource PK is in an invalid format
 *
 * HTTP 400 Bad Request
 */
public class BadResourceIdException extends WebServiceException {
    
    /**
     * The id is placed into the client-facing message unchanged, so a null id reads as "null"
     * between the brackets.
     */
    public BadResourceIdException(String resourceId) {
        super("The supplied Resource Id [" + resourceId + "] is not in the expected format.", 
              HttpServletResponse.SC_BAD_REQUEST);
    }
    
    private static final long serialVersionUID = 1L;
}
