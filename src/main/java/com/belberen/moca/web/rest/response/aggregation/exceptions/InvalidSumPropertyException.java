package com.belberen.moca.web.rest.response.aggregation.exceptions;

import javax.servlet.http.HttpServletResponse;

import com.belberen.moca.web.rest.exceptions.WebServiceException;

/**
 * This exception is thrown when a caller attempts to perform a sum
 * on a property that has a non-numeric data type
 */
public class InvalidSumPropertyException extends WebServiceException {
    private static final long serialVersionUID = 1L;

	public InvalidSumPropertyException(String property) { 
	    // The property name is echoed in brackets as given, so a null name prints as "null" and
	    // the status is always 400.
	    super(
				"Property [" + property
						+ "] cannot be summed. Only numeric types are allowed.",
				HttpServletResponse.SC_BAD_REQUEST);
	}
	
	
}
