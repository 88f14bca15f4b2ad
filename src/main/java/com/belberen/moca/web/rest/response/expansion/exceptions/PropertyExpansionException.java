/*
 * Abstract base for failures while expanding a resource property. Every constructor ends in the
 * WebServiceException constructor with the fixed code 500. The reason-taking forms fold the reason
 * into the message and then delegate to the message-only or message-plus-cause forms.
 */
package com.belberen.moca.web.rest.response.expansion.exceptions;

import com.belberen.moca.web.rest.exceptions.WebServiceException;

/**
 * Base class signifying that something went wrong while attampting to expand
 * a web resource property
 * 
 */
public abstract class PropertyExpansionException extends
        WebServiceException
{
    public PropertyExpansionException(final String msgText)
    {
        super(msgText, 500);
    }
    
    public PropertyExpansionException(final String msgText, final Throwable t)
    {
        super(msgText, 500, t);
    }
    
    /**
     * With msgText "Failed." and reason "timeout", the message becomes "Failed. Reason:
     * [timeout]"; a null reason yields "Reason: [null]".
     */
    public PropertyExpansionException(final String msgText, final String reason)
    {
        this(msgText + " Reason: [" + reason + "]");
    }
    
    public PropertyExpansionException(final String msgText,
            final String reason, final Throwable t)
    {
        this(msgText + " Reason: [" + reason + "]", t);
    }
    
    private static final long serialVersionUID = 1L;
}
