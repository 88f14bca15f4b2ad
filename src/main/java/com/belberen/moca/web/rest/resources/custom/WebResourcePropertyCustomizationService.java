package com.belberen.moca.web.rest.resources.custom;

/**
 * Resolves the types of custom properties and wraps web resources so they support them.
 */
public interface WebResourcePropertyCustomizationService {
    /**
     * This method is used to resolve the Java bean property type from a given
     * name, which looks up from a list of custom properties and retrieve
     * converted type directly, if data conversion is necessary, appropriate
     * type is determined by trying possible types
     * 
     * @param propertyName
     *            custom property name
     * @param propertyValue
     *            custom property value
     * @return custom property type
     */
    Class<?> resolveCustomPropertyType(String propertyName, Object propertyValue);

    /**
     * This method is used to resolve the Java bean property type from a given
     * name, which looks up from a list of custom properties and get the type
     * directly from lookup
     * 
     * @param propertyName
     *            custom property name
     * @return custom property type
     */
    Class<?> resolveCustomPropertyType(String propertyName);

    /**
     * This method is used to decorate certain types of web resource object with
     * customization
     * 
     * @param webResource
     *            web resource object to be decorated
     * @return a decorated web resource object with customization
     */
    <T> T customize(Object webResource);
}
