/*
 * Unchecked exception that wraps a date parsing failure. Spring maps it to an HTTP 400 response
 * with the reason "Invalid date format."
 */
package com.belberen.moca.servlet.date;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value=HttpStatus.BAD_REQUEST, reason="Invalid date format.")
public class DateParseException extends RuntimeException {

    private static final long serialVersionUID = 347307218187009440L;

    public DateParseException(Throwable cause) {
        super(cause);
    }
}
