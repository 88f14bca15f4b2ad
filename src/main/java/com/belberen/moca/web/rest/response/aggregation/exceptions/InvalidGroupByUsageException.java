package com.belberen.moca.web.rest.response.aggregation.exceptions;

import javax.servlet.http.HttpServletResponse;

import com.belberen.moca.web.rest.exceptions.WebServiceException;
import com.belberen.moca.web.rest.request.parameters.RequestParameter;

/**
 * This exception is thrown when a caller attempts to use the group by
 * parameter in conjunction with any of the following parameters
 * <ul>
 * <li>{@link RequestParameter.ReservedNames#EXCL_FIELDS}</li>
 * <li>{@link RequestParameter.ReservedNames#INCL_FIELDS}</li>
 * <li>{@link RequestParameter.ReservedNames#EXPAND}</li>
 * </ul>
 */
public class InvalidGroupByUsageException extends WebServiceException {
    private static final long serialVersionUID = 1L;

    public InvalidGroupByUsageException() {
        // The message is built from the reserved parameter names, so renaming a parameter changes
        // the text automatically; the status is always 400, since the caller chose an illegal
        // combination.
        super(
                "The ["
                        + RequestParameter.ReservedNames.GROUP_BY.getName()
                        + "] request parameter cannot be used in conjunction with ["
                        + RequestParameter.ReservedNames.EXPAND.getName()
                        + "], ["
                        + RequestParameter.ReservedNames.INCL_FIELDS.getName()
                        + "], or ["
                        + RequestParameter.ReservedNames.EXCL_FIELDS.getName() + "].",
                HttpServletResponse.SC_BAD_REQUEST);
    }
    
}
