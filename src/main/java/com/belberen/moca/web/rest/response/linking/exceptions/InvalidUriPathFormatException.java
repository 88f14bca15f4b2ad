/*
 * Unchecked web-service error with status 500 whose message embeds the given URI path in square
 * brackets.
 */
package com.belberen.moca.web.rest.response.linking.exceptions;

import com.belberen.moca.web.rest.exceptions.WebServiceRuntimeException;

public class InvalidUriPathFormatException extends
        WebServiceRuntimeException {
    
    private static final long serialVersionUID = 1L;
    
    public InvalidUriPathFormatException (String path) {
        super("URI path is invalid [" + path + "]", 500);
    }
    
}
