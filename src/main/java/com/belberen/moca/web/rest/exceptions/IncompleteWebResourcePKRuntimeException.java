package com.belberen.moca.web.rest.exceptions;

import javax.servlet.http.HttpServletResponse;

/**
 * RuntimeException to represent the condition that a web resource's primary key is incomplete.
 *
 * HTTP 500 Internal Service Error
 */
public class IncompleteWebResourcePKRuntimeException extends WebServiceRuntimeException {
    
    /**
     * The message names the key class, not key values; the status is 500 because an incomplete key
     * is treated as a server-side fault.
     */
    public IncompleteWebResourcePKRuntimeException(Class<?> pkClass) {
        super("The system failed to perform the requested action because the target resource's " +
              "primary key is incomplete [" + pkClass + "].",
              HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
    
    private static final long serialVersionUID = 1L;
}
