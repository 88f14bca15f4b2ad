/*
 * Status 400 error thrown by limitResults when the top string is not an int or is zero or
 * negative; the message repeats the given string.
 */
package com.belberen.moca.web.rest.response.ordering.exceptions;

import com.belberen.moca.web.rest.exceptions.WebServiceException;

public class InvalidTopFormatException extends
        WebServiceException {

    private static final long serialVersionUID = 1L;

    public InvalidTopFormatException (String topSyntax) {
        super("The top"
                + " request parameter must instead be a positive integer; given ["
                + topSyntax + "].",
                400);
    }
}
