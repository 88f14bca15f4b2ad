/*
 * Wraps another resolver for every parameter annotated @RequestBody. The delegate reads and
 * converts the body. The inspector then checks the result under the reserved request-body name,
 * and only after that is the body returned to the handler. setDelegate must be called before the
 * first request, or resolution fails with IllegalStateException. An exception from the inspector
 * propagates, so the handler is never called.
 */
package com.belberen.moca.servlet.spring.argumentresolvers;

import com.belberen.moca.server.webservices.inputfilter.RequestBodyInspector;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.MethodParameter;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * Resolves {@code @RequestBody} arguments through Spring's resolver (the delegate) and runs the
 * input filters over the body with the {@link RequestBodyInspector} before the handler sees it.
 */
public class MocaRequestBodyMethodArgumentResolver implements HandlerMethodArgumentResolver {

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        return parameter.hasParameterAnnotation(RequestBody.class);
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
            NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
        if (_delegate == null) {
            throw new IllegalStateException("No request body resolver to delegate to");
        }
        Object body = _delegate.resolveArgument(parameter, mavContainer, webRequest, binderFactory);
        // The filters see the converted object, not the raw request text.
        _inspector.inspect(RequestBodyInspector.ReservedName.REQUEST_BODY.toString(), body);
        return body;
    }

    public void setDelegate(HandlerMethodArgumentResolver delegate) {
        _delegate = delegate;
    }

    @Autowired
    public void setRequestBodyInspector(RequestBodyInspector inspector) {
        _inspector = inspector;
    }

    private HandlerMethodArgumentResolver _delegate;
    private RequestBodyInspector _inspector;
}
