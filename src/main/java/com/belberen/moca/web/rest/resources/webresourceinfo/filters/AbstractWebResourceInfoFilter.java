package com.belberen.moca.web.rest.resources.webresourceinfo.filters;

import com.belberen.moca.web.rest.resources.webresourceinfo.EditableWebResourceInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Base for filters that strip a fixed set of property names from a web resource info; subclasses
 * fill propertyFilter in their constructors.
 */
abstract public class AbstractWebResourceInfoFilter implements
        WebResourceInfoFilter {

    /**
     * The set of properties (PropertyDescriptor.getName()) that this filter removes
     * from the overall property list of a web resource info.
     */
    protected Set<String> propertyFilter = new HashSet<String>();
    
    @Override
    public void filter(EditableWebResourceInfo webResourceInfo) {
        // Removes each listed name in turn; names the info does not contain are passed to
        // removePropertyDescriptor as well.
        for (String propertyName : propertyFilter) {
            webResourceInfo.removePropertyDescriptor(propertyName);
        }
    }

}
