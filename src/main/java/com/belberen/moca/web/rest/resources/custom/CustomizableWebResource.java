package com.belberen.moca.web.rest.resources.custom;

import java.util.Map;

/**
 * Implemented at runtime by a proxy whose calls are answered by CustomizableWebResourceHandler
 * rather than by the resource itself.
 */
public interface CustomizableWebResource {
    /**
     * Get all custom properties
     * 
     * @return a Map object of all custom properties
     */
    public Map<String, Object> getCustomProperties();


    /**
     * Get a custom property by name
     * 
     * @param customPropertyName
     *            the custom property name
     * @return an object of the custom property
     */
    public Object getCustomProperty(String customPropertyName);


    /**
     * Set a custom property
     * 
     * @param customPropertyName
     *            the custom property name
     * @param customPropertyValue
     *            the custom property object
     */
    public void setCustomProperty(String customPropertyName, Object customPropertyValue);


    /**
     * Check if has a custom property
     * 
     * @param propertyName
     *            the custom property name
     * @return true if has, else false
     */
    public boolean hasCustomProperty(String propertyName);
}
