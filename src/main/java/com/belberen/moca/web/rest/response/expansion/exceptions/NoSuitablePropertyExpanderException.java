package com.belberen.moca.web.rest.response.expansion.exceptions;

import com.belberen.moca.web.rest.exceptions.WebServiceException;

/**
 * Indicates that a suitable property expander could not be located to expand
 * the given web resource property
 * 
 */
public class NoSuitablePropertyExpanderException extends
        WebServiceException
{
    /**
     * Thrown by providers when no expander claims a property; reported with HTTP status 500, not a
     * client error status.
     */
    public NoSuitablePropertyExpanderException()
    {
        super("The system does not know how to expand the requested web resource property.",
                500);
    }
    
    private static final long serialVersionUID = 1L;
}
