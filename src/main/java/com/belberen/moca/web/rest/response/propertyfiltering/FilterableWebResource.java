package com.belberen.moca.web.rest.response.propertyfiltering;

/**
 * Classes implementing this interface allow for the default response printing 
 * to be customized using inclusions and exclusions defined by the request query parameters.
 * 
 *
 */
public interface FilterableWebResource {
    /**
     * Returns null until a filter has been assigned.
     */
    public PropertyFilter getPropertyFilter();

    public void setPropertyFilter(final PropertyFilter propertyFilter);
}
