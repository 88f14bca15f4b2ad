package com.belberen.moca.web.rest.response.propertyfiltering;

import com.belberen.moca.web.rest.request.exceptions.BadPropertyListFormatException;
import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.MethodInvocationException;
import com.belberen.moca.web.rest.resources.webresourceinfo.exceptions.PropertyNotFoundException;

import org.springframework.web.context.request.NativeWebRequest;

/**
 * Defines the interface for a service that is responsible for handling the logic
 * associated with configuring an object to filer it's response properties for all
 * {@link FilterableWebResource} objects returned by the MOCA web service API.
 * 
 *
 */
public interface WebResourcePropertyFilteringService {
    
    /**
     * Will process user defined inclusion and exclusion properties associated with the 
     * request {@link NativeWebRequest} and use this information to correctly configure
     * and return an object to be filtered when presented in a response. User defined 
     * inclusion and exclusion properties should be defined through request query parameters.
     * 
     * @param objectToFilter The object to configure to filter the response for.
     * @param request The native servlet request associated with the incoming web service request.
     * @return A version of the original object configured to filter the response properties for.
     * @throws BadPropertyListFormatException Thrown if the property list query parameters associated
     * with the request are malformed or invalid.
     */
    public Object filter(final Object objectToFilter, final NativeWebRequest request) 
            throws BadPropertyListFormatException, MethodInvocationException, PropertyNotFoundException;
}
