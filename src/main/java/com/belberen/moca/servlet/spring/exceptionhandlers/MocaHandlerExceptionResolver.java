package com.belberen.moca.servlet.spring.exceptionhandlers;

import com.belberen.moca.MocaException;
import com.belberen.moca.MocaRuntimeException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

/**
 * The last exception resolver of a web service context: MOCA exceptions, MOCA runtime exceptions
 * and any other exception go to their handlers. Spring's own resolvers (exception handler
 * methods, {@code @ResponseStatus}, Spring MVC's exceptions) and the REST tier's run before it.
 */
public class MocaHandlerExceptionResolver implements HandlerExceptionResolver, Ordered {

    @Override
    public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response,
            Object handler, Exception ex) {
        // The generic handler takes every exception that is neither kind, so each exception that
        // reaches this resolver goes to one of the three handlers.
        if (ex instanceof MocaException) {
            return _mocaHandler.handle(request, response, (MocaException) ex);
        }
        if (ex instanceof MocaRuntimeException) {
            return _mocaRuntimeHandler.handle(request, response, (MocaRuntimeException) ex);
        }
        return _genericHandler.handle(request, response, ex);
    }

    @Override
    public int getOrder() {
        // LOWEST_PRECEDENCE sorts it after every resolver with a higher precedence; this is what
        // makes it the last resolver.
        return Ordered.LOWEST_PRECEDENCE;
    }

    /**
     * The three handlers are injected together; resolveException uses all of them.
     */
    @Autowired
    public void setHandlers(MocaExceptionHandler mocaHandler, MocaRuntimeExceptionHandler mocaRuntimeHandler,
            GenericExceptionHandler genericHandler) {
        _mocaHandler = mocaHandler;
        _mocaRuntimeHandler = mocaRuntimeHandler;
        _genericHandler = genericHandler;
    }

    private MocaExceptionHandler _mocaHandler;
    private MocaRuntimeExceptionHandler _mocaRuntimeHandler;
    private GenericExceptionHandler _genericHandler;
}
