package com.belberen.moca.web.rest.exceptions;

import javax.servlet.http.HttpServletResponse;

/**
 * General exception which needs to propagate to the user doing something in
 * the web services code.  This will contain a summary message which is 
 * intended for consumption by API clients, and optionally the underlying
 * cause.
 * 
 */
public class WebServiceException extends Exception {
    
    /**
     * Without an explicit status the exception maps to 500.
     */
    public WebServiceException(String message) {
        this(message, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
    
    public WebServiceException(String message, int httpStatus) {
        super(message);
        this.httpStatus = httpStatus;
    }
    
    public WebServiceException(String message, Throwable cause) {
        this(message, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, cause);
    }
    
    /**
     * The cause is kept for logging, while only the message is meant for API clients.
     */
    public WebServiceException(String message, int httpStatus, Throwable cause) {
        super(message, cause);
        this.httpStatus = httpStatus;
    }
    
    // Getters
    
    public int getHttpStatus() {
        return this.httpStatus;
    }
    
    /**
     * Set once by every constructor and never changed afterwards.
     */
    private int httpStatus;
    private static final long serialVersionUID = 1L;
}
