/*
 * Web service error with status 400 that wraps the parser failure raised for a malformed date
 * value.
 */
package com.belberen.moca.web.rest.utils;

import com.belberen.moca.web.rest.exceptions.WebServiceRuntimeException;

public class DateParseException extends WebServiceRuntimeException {
    
    private static final long serialVersionUID = 1L;

    public DateParseException(Throwable cause) {
        super("Failed to parse input value as ISO-8601 formatted Date.", 400, cause);
    }

}
