/*
 * Info filter for AbstractMocaWebResource and its subclasses whose property filter names the
 * injected webFactory and webResourceUtil properties.
 */
package com.belberen.moca.web.rest.resources;

import com.belberen.moca.web.rest.resources.webresourceinfo.filters.AbstractWebResourceInfoFilter;

import java.util.HashSet;

public class AbstractMocaWebResourceFilter extends AbstractWebResourceInfoFilter {
    
    public AbstractMocaWebResourceFilter() {
        // A fresh set holding exactly these two names.
        this.propertyFilter = new HashSet<String>();
        this.propertyFilter.add("webFactory");
        this.propertyFilter.add("webResourceUtil");
    }
    
    @Override
    public boolean canFilter(Class<?> clazz) {
        return AbstractMocaWebResource.class.isAssignableFrom(clazz);
    }
    
    
}
