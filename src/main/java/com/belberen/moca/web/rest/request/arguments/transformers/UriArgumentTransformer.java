package com.belberen.moca.web.rest.request.arguments.transformers;

import com.belberen.moca.web.rest.request.arguments.UriArgument;
import com.belberen.moca.web.rest.request.parameters.RequestParameter;

import java.lang.reflect.Method;
import java.util.Map;

/**
* Transforms the specified uri argument into a 
* request parameter.
* 
* @see RequestParameter
* 
*/
public interface UriArgumentTransformer {
    
    /**
     * Returns the request parameter built from the argument, or null when the argument should
     * contribute nothing.
     */
    public RequestParameter transform(UriArgument uriArgument, Class<?> controller,
        Method method, Map<String, UriArgument> argumentsView);
    
    /**
     * Predicate to test if the specified uri argument
     * can be transformed into a request parameter.
     * 
     * @param uriArgument
     *            The uri argument interrogated
     * @param controller
     *            The controller that is processing the request
     * @param method
     *            The method that is processing the request
     * @param argumentsView
     *            The arguments view
     * @return true if the transformer should be invoked for the
     *         uri argument, false otherwise
     */
    public boolean canTransform(UriArgument uriArgument, Class<?> controller,
        Method method, Map<String, UriArgument> argumentsView);
}
