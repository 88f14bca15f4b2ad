/*
 * Removes the callback and callbacks descriptors from the info of any class assignable to
 * EnhancedWebResource.
 */
package com.belberen.moca.web.rest.resources.webresourceinfo.filters;

import com.belberen.moca.web.rest.resources.proxies.EnhancedWebResource;

import java.util.HashSet;

public class EnhancedWebResourceFilter extends
        AbstractWebResourceInfoFilter implements WebResourceInfoFilter {

    public EnhancedWebResourceFilter() {
        // Replaces the inherited set, so filter deletes exactly these two names, one
        // removePropertyDescriptor call each.
        this.propertyFilter = new HashSet<String>();
        this.propertyFilter.add("callback");
        this.propertyFilter.add("callbacks");
    }

    @Override
    public boolean canFilter(Class<?> clazz) {
        return EnhancedWebResource.class.isAssignableFrom(clazz);
    }

}
