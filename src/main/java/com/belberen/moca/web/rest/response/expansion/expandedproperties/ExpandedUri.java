/*
 * Adds to an expanded property the status code and body text of the request that expanded it.
 */
package com.belberen.moca.web.rest.response.expansion.expandedproperties;

/**
 * An already expanded URI property
 * 
 */
public interface ExpandedUri extends ExpandedProperty
{
    public String getResponseBody();
    
    public void setResponseBody(final String response);
    
    public int getResponseCode();
    
    public void setResponseCode(final int code);
}
