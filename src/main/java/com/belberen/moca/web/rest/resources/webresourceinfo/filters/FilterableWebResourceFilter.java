/*
 * Removes the propertyFilter descriptor from the info of classes assignable to
 * FilterableWebResource.
 */
package com.belberen.moca.web.rest.resources.webresourceinfo.filters;

import com.belberen.moca.web.rest.response.propertyfiltering.FilterableWebResource;

import java.util.HashSet;

public class FilterableWebResourceFilter extends
        AbstractWebResourceInfoFilter implements WebResourceInfoFilter {

    public FilterableWebResourceFilter () {
        // Replaces the base class's set; the name removed happens to match the field name, but it
        // refers to a bean property.
        propertyFilter = new HashSet<String>();
        propertyFilter.add("propertyFilter");
    }

    @Override
    public boolean canFilter(Class<?> clazz) {
        return FilterableWebResource.class.isAssignableFrom(clazz);
    }

}
