package com.belberen.moca.web.rest.response.expansion.exceptions;

/**
 * An exception that is raised when attempting to expand a web resource
 * property pointing to a URI and the service represented by the URI fails
 * 
 */
public class UriPropertyExpansionException extends
        PropertyExpansionException
{
    
    /**
     * All constructors share ERROR_TEXT; a reason, if given, is appended after it as " Reason:
     * [...]".
     */
    public UriPropertyExpansionException()
    {
        super(ERROR_TEXT);
    }
    
    public UriPropertyExpansionException(final Throwable t)
    {
        super(ERROR_TEXT, t);
    }
    
    public UriPropertyExpansionException(final String reason)
    {
        super(ERROR_TEXT, reason);
    }
    
    public UriPropertyExpansionException(final String reason, final Throwable t)
    {
        super(ERROR_TEXT, reason, t);
    }
    
    private static final String ERROR_TEXT = "Failed to expand the requested web resource link.";
    private static final long serialVersionUID = 1L;
}
