package com.belberen.moca.web.rest.exceptions;

import javax.servlet.http.HttpServletResponse;

/**
 * runtime  exception which needs to propagate to the user doing something in
 * the web services code.  This will contain a summary message which is 
 * intended for consumption by API clients, and optionally the underlying
 * cause.
 * 
 */
public class WebServiceRuntimeException extends RuntimeException {
    
    /**
     * Unchecked counterpart of WebServiceException; it defaults to 500 the same way.
     */
    public WebServiceRuntimeException(String message) {
        this(message, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
    
    public WebServiceRuntimeException(String message, int httpStatus) {
        super(message);
        this.httpStatus = httpStatus;
    }
    
    public WebServiceRuntimeException(String message, Throwable cause) {
        this(message, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, cause);
    }
    
    public WebServiceRuntimeException(String message, int httpStatus, Throwable cause) {
        super(message, cause);
        this.httpStatus = httpStatus;
    }
    
    /**
     * Wraps a checked WebServiceException, keeping its message and HTTP status.
     * @param e the checked exception to wrap
     */
    public WebServiceRuntimeException(WebServiceException e) {
    	// The wrapped exception becomes the cause, so the original stack trace is kept with the
    	// same status.
    	this(e.getMessage(), e.getHttpStatus(), e);
    }
    
    // Getters
    
    public int getHttpStatus() {
        return this.httpStatus;
    }
    
    /**
     * Kept on its own rather than read from the cause, so the string and int constructors work
     * without a wrapped exception.
     */
    private int httpStatus;
    private static final long serialVersionUID = 1L;
}
