package com.belberen.moca.web.rest.response.expansion.propertyexpanders;

import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfo;
import com.belberen.moca.web.rest.response.expansion.exceptions.NoSuitablePropertyExpanderException;

/**
 * A class that is capable of providing a PropertyExpander implementation
 * capable of expanding a given web resource property
 * 
 */
public interface PropertyExpanderProvider
{
    /**
     * Never returns null; throws when no expander qualifies.
     */
    public PropertyExpander getPropertyExpander(final String propertyName, final Object webResource,
            final WebResourceInfo webResourceInfo) throws NoSuitablePropertyExpanderException;
}
