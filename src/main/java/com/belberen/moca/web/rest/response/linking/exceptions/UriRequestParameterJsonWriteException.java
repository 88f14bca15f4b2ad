/*
 * Extends WebServiceException rather than the runtime variant, with status 500 and a message
 * naming the URI path whose JSON query parameter could not be written.
 */
package com.belberen.moca.web.rest.response.linking.exceptions;

import com.belberen.moca.web.rest.exceptions.WebServiceException;

public class UriRequestParameterJsonWriteException extends
        WebServiceException {
    
    private static final long serialVersionUID = 1L;
    
    public UriRequestParameterJsonWriteException (String path) {
        super("ObjectMapper failed to write json query parm for URI path ["
                + path + "].", 500);
    }
    
}
