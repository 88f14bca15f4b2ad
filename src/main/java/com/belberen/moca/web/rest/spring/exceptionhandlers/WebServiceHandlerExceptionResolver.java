/*
 * Spring exception resolver that sends WebServiceException and WebServiceRuntimeException to their
 * own handlers, both injected through setters. Any other exception gets null, which tells Spring
 * the exception is not resolved here so that later resolvers can try it.
 */
package com.belberen.moca.web.rest.spring.exceptionhandlers;

import com.belberen.moca.web.rest.exceptions.WebServiceException;
import com.belberen.moca.web.rest.exceptions.WebServiceRuntimeException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

@Component("webServiceExceptionResolver")
public class WebServiceHandlerExceptionResolver implements HandlerExceptionResolver, Ordered {
    
    private WebServiceExceptionHandler _webServiceHandler;
    private WebServiceRuntimeExceptionHandler _webServiceRuntimeHandler;

    @Override
    public ModelAndView resolveException(HttpServletRequest request,
            HttpServletResponse response, Object handler, Exception ex) {
        if (ex instanceof WebServiceException) {
            return _webServiceHandler.handle(request, response, (WebServiceException)ex);
        } else if (ex instanceof WebServiceRuntimeException) {
            return _webServiceRuntimeHandler.handle(request, response, (WebServiceRuntimeException)ex);
        }
        
        // Null means this resolver did not handle the exception.
        return null;
    }

    @Override
    public int getOrder() {
        // One step before the lowest precedence, so this resolver runs before any resolver left at
        // the lowest precedence value and after those with smaller order values.
        return Ordered.LOWEST_PRECEDENCE - 1;
    }
    
    @Autowired
    public void setWebServiceExceptionHandler(WebServiceExceptionHandler _webServiceHandler) {
        this._webServiceHandler = _webServiceHandler;
    }
    
    @Autowired
    public void setWebServiceRuntimeExceptionHandler(WebServiceRuntimeExceptionHandler _webServiceRuntimeHandler) {
        this._webServiceRuntimeHandler = _webServiceRuntimeHandler;
    }

}
