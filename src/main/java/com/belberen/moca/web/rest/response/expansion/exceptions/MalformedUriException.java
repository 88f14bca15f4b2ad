package com.belberen.moca.web.rest.response.expansion.exceptions;

/**
 * Indicates that an attempt to expand a web resource URI with a malformed
 * target URI
 * 
 */
public class MalformedUriException extends PropertyExpansionException
{
    /**
     * Carries no reason or cause; the fixed message is the whole detail, and the status is the 500
     * set by PropertyExpansionException.
     */
    public MalformedUriException()
    {
        super("Failed to expand the requested web resource URI. The URI is malformed or invalid.");
    }

    private static final long serialVersionUID = 1L;
}
