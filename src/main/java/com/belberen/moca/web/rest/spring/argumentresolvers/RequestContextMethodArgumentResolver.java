/*
 * Lets Spring MVC handler methods take a RequestContext parameter. supportsParameter accepts any
 * parameter whose type is RequestContext or a subtype. resolveArgument then has the injected
 * builder create the context from the request's parameters and from the handler's class and
 * method.
 */
package com.belberen.moca.web.rest.spring.argumentresolvers;

import com.google.common.collect.Maps;
import com.belberen.moca.web.rest.request.builders.RequestContextBuilder;
import com.belberen.moca.web.rest.request.parameters.RequestContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

public class RequestContextMethodArgumentResolver implements HandlerMethodArgumentResolver {
    
    private RequestContextBuilder contextBuilder;

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest, WebDataBinderFactory binderFactory)
            throws Exception {
        // The request's parameter map is copied into a new HashMap, so the builder gets a map it
        // can change without touching the request's own map.
        return contextBuilder.createRequestContext(Maps.newHashMap(webRequest.getParameterMap()), parameter.getContainingClass(), parameter.getMethod());
    }

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return RequestContext.class.isAssignableFrom(parameter.getParameterType());
    }

    @Autowired
    public void setRequestContextBuilder(RequestContextBuilder contextBuilder) {
        this.contextBuilder = contextBuilder;
    }
        
}
