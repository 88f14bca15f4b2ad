package com.belberen.moca.web.rest.response.paging.exceptions;

import com.belberen.moca.web.rest.exceptions.WebServiceRuntimeException;

/**
 * This exception should be thrown if a MOCA web service endpoint with response paging
 * enabled is found to be incorrectly configured for response paging.
 *
 */
public class InvalidResponsePagingConfigurationException extends
		WebServiceRuntimeException {


	private static final long serialVersionUID = 1L;
	
    /**
     * Constructs a new <code>InvalidResponsePagingConfigurationException</code>.
     */
	public InvalidResponsePagingConfigurationException(){
		// This is a server-side 500 error, because the fault lies in the endpoint's paging setup
		// rather than in the request.
		super("The requested web service endpoint is incorrectly configured for response paging.", 500);
	}

}
