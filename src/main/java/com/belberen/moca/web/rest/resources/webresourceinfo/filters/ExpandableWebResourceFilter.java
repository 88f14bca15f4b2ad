/*
 * Removes the expandedProperties descriptor from the info of classes assignable to
 * ExpandableWebResource.
 */
package com.belberen.moca.web.rest.resources.webresourceinfo.filters;

import com.belberen.moca.web.rest.response.expansion.ExpandableWebResource;

import java.util.HashSet;

public class ExpandableWebResourceFilter extends
        AbstractWebResourceInfoFilter implements WebResourceInfoFilter {

    public ExpandableWebResourceFilter() {
        // Replaces the base class's set, so filter makes a single removePropertyDescriptor call.
        propertyFilter = new HashSet<String>();
        propertyFilter.add("expandedProperties");
    }

    @Override
    public boolean canFilter(Class<?> clazz) {
        return ExpandableWebResource.class.isAssignableFrom(clazz);
    }

}
