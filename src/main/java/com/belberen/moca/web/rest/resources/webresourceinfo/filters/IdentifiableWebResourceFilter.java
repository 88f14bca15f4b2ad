/*
 * Removes the pk descriptor from the info of classes assignable to IdentifiableWebResource.
 */
package com.belberen.moca.web.rest.resources.webresourceinfo.filters;

import com.belberen.moca.web.rest.resources.IdentifiableWebResource;

import java.util.HashSet;

public class IdentifiableWebResourceFilter extends
        AbstractWebResourceInfoFilter implements WebResourceInfoFilter {

    public IdentifiableWebResourceFilter() {
        // Replaces the base class's set, so filter calls removePropertyDescriptor once, for "pk".
        propertyFilter = new HashSet<String>();
        propertyFilter.add("pk");
    }
    
    @Override
    public boolean canFilter(Class<?> clazz) {
        return IdentifiableWebResource.class.isAssignableFrom(clazz);
    }
    
}
