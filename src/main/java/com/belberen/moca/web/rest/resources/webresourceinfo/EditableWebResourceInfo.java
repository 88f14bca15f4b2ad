package com.belberen.moca.web.rest.resources.webresourceinfo;

import java.beans.PropertyDescriptor;
import java.util.Collection;

/**
 * A {@link WebResourceInfo} whose {@link PropertyDescriptor}s can be added
 * and removed.
 */
public interface EditableWebResourceInfo extends WebResourceInfo {

    /**
     * Add <code>property</code> to the list of
     * {@link PropertyDescriptor} instances for the target web
     * resource
     * @param property the property info to add
     */
    public void addPropertyDescriptor(PropertyDescriptor property);

    /**
     * Adds <code>properties</code> to the list of
     * {@link PropertyDescriptor} instances for the target web
     * resource
     * @param properties the collection of properties to add
     */
    public void addPropertyDescriptors(Collection<PropertyDescriptor> properties);

    /**
     * Adds <code>properties</code> to the list of
     * {@link PropertyDescriptor} instances for the target web
     * resource
     * @param properties the properties to add
     */
    public void addPropertyDescriptors(PropertyDescriptor... properties);

    /**
     * Removes a property from the target web resource by its name
     * @param propertyName name of the property to remove
     */
    public void removePropertyDescriptor(String propertyName);

}
