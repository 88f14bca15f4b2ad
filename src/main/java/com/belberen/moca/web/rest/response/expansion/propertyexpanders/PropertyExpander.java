/*
 * Contract for property expanders. canExpandProperty is used to choose an expander and declares no
 * exception. expandProperty then builds the ExpandedProperty from the resource, its
 * WebResourceInfo, the sub-expansion config and the incoming request. It reports failure through
 * PropertyExpansionException or its subtypes.
 */
package com.belberen.moca.web.rest.response.expansion.propertyexpanders;

import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfo;
import com.belberen.moca.web.rest.response.expansion.exceptions.PropertyExpansionException;
import com.belberen.moca.web.rest.response.expansion.expandedproperties.ExpandedProperty;

import org.springframework.web.context.request.NativeWebRequest;

/**
 * Represents a class that is capable of expanding web resource properties that
 * point to additional resources
 * 
 */
public interface PropertyExpander
{
    public boolean canExpandProperty(final String propertyName, final Object webResource,
            final WebResourceInfo webResourceInfo);
    
    public ExpandedProperty expandProperty(final String propertyName, final Object webResource,
            final WebResourceInfo webResourceInfo, final String subExpansionConfig, final NativeWebRequest request)
            throws PropertyExpansionException;
}
