/*
 * Lets Spring MVC handler methods take a UriParameterManager parameter. When a parameter's type is
 * UriParameterManager or a subtype, the resolver takes a manager from the injected web factory,
 * loads it with the request's parameters and passes it to the handler.
 */
package com.belberen.moca.web.rest.spring.argumentresolvers;

import com.belberen.moca.web.rest.config.MocaWebFactory;
import com.belberen.moca.web.rest.request.utils.UriParameterManager;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

public class UriParameterManagerMethodArgumentResolver implements HandlerMethodArgumentResolver {

    private MocaWebFactory webFactory;

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest, WebDataBinderFactory binderFactory)
            throws Exception {
        
        // The manager is looked up by type and by the bean name "uriParameterManager" on every
        // resolution, and is filled with the current request's parameter map before it is
        // returned.
        UriParameterManager manager = webFactory.get(UriParameterManager.class, "uriParameterManager");
        manager.setUriParameters(webRequest.getParameterMap());
        return manager;
    }

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return UriParameterManager.class.isAssignableFrom(parameter
                .getParameterType());
    }
    
    @Autowired
    public void setMocaWebFactory(MocaWebFactory webFactory) {
        this.webFactory = webFactory;
    }

}
