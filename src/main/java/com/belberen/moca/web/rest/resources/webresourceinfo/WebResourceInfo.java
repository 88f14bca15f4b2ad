package com.belberen.moca.web.rest.resources.webresourceinfo;

import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.MethodInvocationException;
import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.PropertyNotFoundException;

import java.beans.PropertyDescriptor;
import java.util.List;
import java.util.Set;

/**
 * {@link BeanInfo}-like type used for locating and executing the read and
 * write methods for {@link WebResource} instances. Contains behavior which
 * returns a list of {@link PropertyDescriptor} for a particular class.
 */
public interface WebResourceInfo {

    /**
     * Obtains info about a property from the target web resource
     * @param propertyName name of the property we will retrieve information for
     * @return the property as a PropertyDescriptor
     */
    public PropertyDescriptor getPropertyDescriptor(String propertyName);

    /**
     * Obtains info about a property from the target web resource
     * @param propertyName name of the property we will retrieve information
     * for
     * @param bean the bean to get the property info from
     * @return the property as a PropertyDescriptor
     */
    public PropertyDescriptor getPropertyDescriptor(String propertyName,
            Object bean);

    /**
     * Return all the properties in this object except the ones excluded by the
     * {@link Set<String>}
     * @param propertiesToIgnore the properties to ignore
     * @return A {@link List} of all the {@link PropertyDescriptor}s except the
     * ones that are not of interest
     */
    @Deprecated
    public List<PropertyDescriptor> getPropertyDescriptors(Set<String> propertiesToIgnore);

    /**
     * Return all the properties in this object except the ones excluded by the
     * {@link Set<String>} and sometimes custom properties from the bean
     * @param propertiesToIgnore the properties to ignore
     * @param bean the bean to get the custom properties from
     * @return A {@link List} of all the {@link PropertyDescriptor}s except the
     * ones that are not of interest. Custom properties that are possibly
     * obtained from <code>bean</code> might be part of this list.
     */
    public List<PropertyDescriptor> getPropertyDescriptors(Set<String> propertiesToIgnore,
            Object bean);

    /**
     * Return all the properties in this object
     * @return A {@link List} of all the {@link PropertyDescriptor}s
     */
    public List<PropertyDescriptor> getPropertyDescriptors();

    /**
     * Reads a property of the target web resource
     * @param instance the web resource instance
     * @param propertyName name of the property we will retrieve information for
     * @return the property value
     */
    public Object readProperty(Object instance, String propertyName) throws PropertyNotFoundException, MethodInvocationException;

    /**
     * Writes a property of the target web resource
     * @param instance the web resource instance
     * @param propertyName name of the property to write
     * @param args the value(s) we use to call the webResource's write method
     */
    public void writeProperty(Object instance, String propertyName, Object... args) throws PropertyNotFoundException, MethodInvocationException;

}
