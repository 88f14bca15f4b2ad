/*
 * Status 400 error thrown during sorting when an orderBy property's value, or its declared
 * aggregation type, does not implement Comparable.
 */
package com.belberen.moca.web.rest.response.ordering.exceptions;

import com.belberen.moca.web.rest.exceptions.WebServiceException;

public class UnsupportedSortTypeException extends
        WebServiceException {
    
    private static final long serialVersionUID = 1L;

    public UnsupportedSortTypeException (
            String property) {
        super("Property [" + property + "] cannot be used to order results; "
                + "unsupported data type.", 400);
    }
}
