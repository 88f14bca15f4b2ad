/*
 * Handles a WebServiceRuntimeException the same way as the checked handler: it logs the exception
 * with its request and builds an error response from its message and HTTP status.
 */
package com.belberen.moca.web.rest.spring.exceptionhandlers;

import com.belberen.moca.servlet.spring.exceptionhandlers.AbstractExceptionHandler;
import com.belberen.moca.web.rest.exceptions.WebServiceRuntimeException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class WebServiceRuntimeExceptionHandler extends
        AbstractExceptionHandler<WebServiceRuntimeException> {

    @Override
    public ModelAndView handle(HttpServletRequest request,
            HttpServletResponse response, WebServiceRuntimeException e) {
        logException(request, e);
        // The status comes from the exception itself, with no extra detail passed.
        return handleException(response, request, e.getMessage(), null, e.getHttpStatus());
    }

}
