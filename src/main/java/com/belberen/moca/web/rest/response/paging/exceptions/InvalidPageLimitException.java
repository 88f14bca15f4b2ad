package com.belberen.moca.web.rest.response.paging.exceptions;

import com.belberen.moca.web.rest.exceptions.WebServiceRuntimeException;
import com.belberen.moca.web.rest.request.parameters.RequestParameter;

/**
 * A class instance of this exception will be thrown if the user does not provide a valid
 * LIMIT value for the request for pages pagination.
 * 
 *
 */
public class InvalidPageLimitException extends WebServiceRuntimeException{

    
    private static final long serialVersionUID = 1L;
    
    /**
     * This is a 400 error whose message states the valid range, ending at the endpoint's
     * configured max limit.
     */
    public InvalidPageLimitException(final int maxLimit){
        super("The [" + RequestParameter.ReservedNames.LIMIT.getName() + "] request parameter must be a number between " +
                "1 and " + maxLimit + ".", 400);
    }
}
