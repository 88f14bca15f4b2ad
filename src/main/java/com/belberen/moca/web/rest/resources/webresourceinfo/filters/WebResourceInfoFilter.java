/*
 * canFilter says whether a class applies, and filter then edits that class's property list.
 */
package com.belberen.moca.web.rest.resources.webresourceinfo.filters;

import com.belberen.moca.web.rest.resources.webresourceinfo.EditableWebResourceInfo;

public interface WebResourceInfoFilter {
    
    boolean canFilter(Class<?> clazz);
    
    void filter(EditableWebResourceInfo webResourceInfo);
    
}
