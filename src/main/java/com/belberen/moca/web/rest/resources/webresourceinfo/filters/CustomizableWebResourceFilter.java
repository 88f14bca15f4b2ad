/*
 * Removes the customProperties and customProperty descriptors from the info of any class
 * assignable to CustomizableWebResource, using the inherited filter loop.
 */
package com.belberen.moca.web.rest.resources.webresourceinfo.filters;

import com.belberen.moca.web.rest.resources.custom.CustomizableWebResource;

import java.util.HashSet;

public class CustomizableWebResourceFilter extends
        AbstractWebResourceInfoFilter implements WebResourceInfoFilter {

    public CustomizableWebResourceFilter() {
        // Replaces the set the base class already created, so only these two names are removed.
        this.propertyFilter = new HashSet<String>();
        this.propertyFilter.add("customProperties");
        this.propertyFilter.add("customProperty"); 
    }

    @Override
    public boolean canFilter(Class<?> clazz) {
        return CustomizableWebResource.class.isAssignableFrom(clazz);
    }

}
