/*
 * Unchecked web-service error with status 500 whose message names a URI query parameter and its
 * value; a null value prints as null through string concatenation.
 */
package com.belberen.moca.web.rest.response.linking.exceptions;

import com.belberen.moca.web.rest.exceptions.WebServiceRuntimeException;

public class InvalidUriQueryFormatException extends
        WebServiceRuntimeException {
    
    private static final long serialVersionUID = 1L;
    
    public InvalidUriQueryFormatException (String name, Object value) {
        super("URI query parm/value is invalid: "
                + "name[" + name + "] value[" + value + "]",
                500);
    }
    
}
