/*
 * Reports a web bean property that cannot be found as a web-service error with code 500. The
 * message is a fixed text followed by the property name in brackets, optionally prefixed by the
 * class's simple name or carrying the cause.
 */
package com.belberen.moca.web.rest.resources.webresourceinfo.exceptions;

import com.belberen.moca.web.rest.exceptions.WebServiceException;

public class PropertyNotFoundException extends WebServiceException {

    private static final String ERROR_TEXT = "Web bean property not found";
    
    private static final long serialVersionUID = 1L;
    
    public PropertyNotFoundException(Class<?> clazz, String propertyName) {
        // For a class named Order and property "total" the message is "Web bean property not found
        // [Order.total]".
        super(ERROR_TEXT + " [" + clazz.getSimpleName() + "." + propertyName
            + "]", 500);
    }
    
    public PropertyNotFoundException(String propertyName) {
        super(ERROR_TEXT + " [" + propertyName + "]", 500);
    }
    
    public PropertyNotFoundException(String propertyName, Throwable t) {
        // AggregationUtilImpl uses this form to wrap any failure while reading a property value.
        super(ERROR_TEXT + " [" + propertyName + "]", 500, t);
    }

}
