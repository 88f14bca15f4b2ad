package com.belberen.moca.servlet.spring.returnvaluehandlers;

import com.belberen.moca.MocaResults;

import java.util.List;

import org.springframework.core.MethodParameter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.accept.ContentNegotiationManager;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodReturnValueHandler;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.mvc.method.annotation.RequestResponseBodyMethodProcessor;

/**
 * Writes the return value of a web service handler as the response body, in the representation
 * the request accepts (JSON by the service's object mapper, XML by XStream), and closes MOCA
 * results once written. It takes {@code @ResponseBody} handlers and handlers that return
 * MocaResults, and writes whatever value a delegating handler (the REST tier's) gives it.
 * MocaReturnValueHandlerPostProcessor sets its converters.
 */
public class MocaReturnValueHandler implements HandlerMethodReturnValueHandler {

    @Override
    public boolean supportsReturnType(MethodParameter returnType) {
        // MocaResults return types are taken even without @ResponseBody. The check runs first, so
        // for them the writer is not needed and nothing throws before the converters are set.
        return MocaResults.class.isAssignableFrom(returnType.getParameterType())
                || getWriter().supportsReturnType(returnType);
    }

    @Override
    public void handleReturnValue(Object returnValue, MethodParameter returnType,
            ModelAndViewContainer mavContainer, NativeWebRequest webRequest) throws Exception {
        try {
            // The writer writes the body and marks the request handled, so no view is rendered.
            getWriter().handleReturnValue(returnValue, returnType, mavContainer, webRequest);
        }
        finally {
            // The results are closed in finally, so also when writing fails. It is the value that
            // is checked, not the declared return type.
            if (returnValue instanceof MocaResults) {
                ((MocaResults) returnValue).close();
            }
        }
    }

    public void setMessageConverters(List<HttpMessageConverter<?>> converters,
            ContentNegotiationManager contentNegotiationManager) {
        // Each call replaces the writer with one built on the given converters.
        _writer = new RequestResponseBodyMethodProcessor(converters, contentNegotiationManager);
    }

    private RequestResponseBodyMethodProcessor getWriter() {
        if (_writer == null) {
            throw new IllegalStateException("The message converters have not been set");
        }
        return _writer;
    }

    private RequestResponseBodyMethodProcessor _writer;
}
