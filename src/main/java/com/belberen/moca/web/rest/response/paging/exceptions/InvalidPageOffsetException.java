package com.belberen.moca.web.rest.response.paging.exceptions;

import com.belberen.moca.web.rest.exceptions.WebServiceRuntimeException;
import com.belberen.moca.web.rest.request.parameters.RequestParameter;

/**
 * A class instance of this exception will be thrown if the user does not provide a valid
 * OFFSET value for the request.
 * 
 *
 */
public class InvalidPageOffsetException extends WebServiceRuntimeException{

    
    private static final long serialVersionUID = 1L;
    
    /**
     * This is a 400 error raised for a bad offset value.
     */
    public InvalidPageOffsetException(){
        super("The [" + RequestParameter.ReservedNames.OFFSET.getName() + "] request parameter must be a number greater than zero.", 400);
    }
}
