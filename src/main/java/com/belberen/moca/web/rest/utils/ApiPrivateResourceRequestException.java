/*
 * Runtime web service error with status 401, raised when a public API request reaches a resource
 * that is not exposed to the API.
 */
package com.belberen.moca.web.rest.utils;

import com.belberen.moca.web.rest.exceptions.WebServiceRuntimeException;

public class ApiPrivateResourceRequestException extends
        WebServiceRuntimeException {
    
    private static final long serialVersionUID = 1L;

    public ApiPrivateResourceRequestException(Object resource) {
        // The message carries only the resource's simple class name, so resource must be non-null.
        super("Public request made against private resource ["
                + resource.getClass().getSimpleName() + "]", 401);
    }
    
}
