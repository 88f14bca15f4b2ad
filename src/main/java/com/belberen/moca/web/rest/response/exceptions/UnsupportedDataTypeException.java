/*
 * Signals that a request asked for an unsupported response data type, passing its
 * WebServiceException parent a message naming the offending argument and an HTTP 400 status.
 */
package com.belberen.moca.web.rest.response.exceptions;

import javax.servlet.http.HttpServletResponse;

import com.belberen.moca.web.rest.exceptions.WebServiceException;

/**
 * Thrown if user requests unsupported response data type.
 */
public class UnsupportedDataTypeException extends WebServiceException {
	private static final long serialVersionUID = 1L;

	public UnsupportedDataTypeException(String argument) {
		super(
				"Unsupported data type for request parameter argument ["
						+ argument + "].",
				HttpServletResponse.SC_BAD_REQUEST);
	}

}
