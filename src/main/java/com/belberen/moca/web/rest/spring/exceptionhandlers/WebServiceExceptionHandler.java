/*
 * Handles a WebServiceException by logging it with its request and building an error response from
 * the exception's message and the HTTP status it carries.
 */
package com.belberen.moca.web.rest.spring.exceptionhandlers;

import com.belberen.moca.servlet.spring.exceptionhandlers.AbstractExceptionHandler;
import com.belberen.moca.web.rest.exceptions.WebServiceException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class WebServiceExceptionHandler extends
        AbstractExceptionHandler<WebServiceException> {

    @Override
    public ModelAndView handle(HttpServletRequest request,
            HttpServletResponse response, WebServiceException e) {
        logException(request, e);
        // No extra detail is passed, so the response carries only the message and the exception's
        // own status.
        return handleException(response, request, e.getMessage(), null, e.getHttpStatus());
    }

}
