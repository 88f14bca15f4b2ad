/*
 * Signals a web resource property list in an unrecognized format, reported with status 400 and a
 * message that quotes the offending list.
 */
package com.belberen.moca.web.rest.request.exceptions;

import com.belberen.moca.web.rest.exceptions.WebServiceException;

public class BadPropertyListFormatException extends WebServiceException {

    private static final long serialVersionUID = 1L;
    
    public BadPropertyListFormatException(String propertyList) {
        super("Unrecognized web resource property list format: " + propertyList + ".", 
              400);
    }
}
