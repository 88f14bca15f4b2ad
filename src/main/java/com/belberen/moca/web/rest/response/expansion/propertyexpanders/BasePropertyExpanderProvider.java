/*
 * Picks the expander for a resource property by asking each injected expander, in list order,
 * whether it can expand that property. The first one to accept is returned. The list comes from
 * setPropertyExpanders. A null or empty list, or a list in which no expander accepts, ends in
 * NoSuitablePropertyExpanderException.
 */
package com.belberen.moca.web.rest.response.expansion.propertyexpanders;

import com.belberen.moca.server.log.Log;
import com.belberen.moca.web.rest.resources.webresourceinfo.WebResourceInfo;
import com.belberen.moca.web.rest.response.expansion.exceptions.NoSuitablePropertyExpanderException;

import java.util.List;

/**
 * An implementation of PropertyExpanderProvider that uses Spring injections to
 * provide the expander list
 * 
 */
public class BasePropertyExpanderProvider implements
        PropertyExpanderProvider
{
    
    @Override
    public PropertyExpander getPropertyExpander(final String propertyName, final Object webResource,
            final WebResourceInfo webResourceInfo) throws NoSuitablePropertyExpanderException
    {
        // Null and empty lists are both treated as no expanders loaded; without the null check the
        // loop would throw on an unset list.
        if (this.propertyExpanders != null && !this.propertyExpanders.isEmpty())
        {
            // List order settles overlaps: if two expanders accept the same property, the earlier
            // one wins.
            for (final PropertyExpander propertyExpander : this.propertyExpanders)
            {
                if (propertyExpander.canExpandProperty(propertyName, webResource,
                        webResourceInfo))
                {
                    return propertyExpander;
                }
            }
            
            logger.debug("None of the PropertyExpanderProvider's PropertyExpanders qualified for web resource property ["
                    + webResource.getClass().getSimpleName() + "." + propertyName + "].");
            throw new NoSuitablePropertyExpanderException();
        }
        else
        {
            logger.debug("The PropertyExpanderProvider has no PropertyExpanders loaded.");
            throw new NoSuitablePropertyExpanderException();
        }
    }
    
    public void setPropertyExpanders(final List<PropertyExpander> propertyExpanders)
    {
        this.propertyExpanders = propertyExpanders;
    }
    
    private List<PropertyExpander> propertyExpanders;
    
    private static final Log logger = Log.getLogger();
}
