package com.belberen.moca.web.rest.response.expansion.expandedproperties;

/**
 * Represents a property that has already been expanded
 * 
 */
public interface ExpandedProperty
{
    /**
     * Name of the property as read from the resource, which for URIs carries the "_uri" suffix.
     */
    public String getPropertyName();
    
    public void setPropertyName(final String propName);
    
    /**
     * Name the caller asked to expand, without any suffix.
     */
    public String getExpandedPropertyName();
    
    public void setExpandedPropertyName(final String propName);
}
