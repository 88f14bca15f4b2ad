/*
 * Builds the error message from a fixed text plus the failing method written as declaring class
 * simple name, a dot and the method name, in brackets. For example, method find of class
 * ColumnController gives "Web resource method invocation failed [ColumnController.find]". One
 * constructor also keeps a cause.
 */
package com.belberen.moca.web.rest.resources.webresourceinfo.exceptions;

import com.belberen.moca.web.rest.exceptions.WebServiceException;

import java.lang.reflect.Method;

/**
 * Raised when a web resource method cannot be invoked, or throws; reported with status 500.
 */
public class MethodInvocationException extends WebServiceException {

    private static final String ERROR_TEXT = "Web resource method invocation failed";

    private static final long serialVersionUID = 1L;

    public MethodInvocationException(Method method) {
        super(ERROR_TEXT + " [" + describe(method) + "]", 500);
    }

    public MethodInvocationException(Method method, Throwable cause) {
        super(ERROR_TEXT + " [" + describe(method) + "]", 500, cause);
    }

    /**
     * Uses the simple class name, so the package is left out of the message.
     */
    private static String describe(Method method) {
        return method.getDeclaringClass().getSimpleName() + "." + method.getName();
    }
}
