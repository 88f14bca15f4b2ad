package com.belberen.moca.servlet.spring.postprocessors;

import com.belberen.moca.servlet.spring.returnvaluehandlers.MocaReturnValueHandler;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.web.accept.ContentNegotiationManager;
import org.springframework.web.method.support.HandlerMethodReturnValueHandler;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;

/**
 * Gives the mocaReturnValueHandler the handler adapter's message converters and puts it first
 * among the adapter's return value handlers.
 */
public class MocaReturnValueHandlerPostProcessor implements ApplicationContextPostProcessor {

    @Override
    public void postProcess(ApplicationContext springContext) {
        RequestMappingHandlerAdapter adapter = springContext.getBean(RequestMappingHandlerAdapter.class);
        MocaReturnValueHandler handler =
                springContext.getBean("mocaReturnValueHandler", MocaReturnValueHandler.class);
        handler.setMessageConverters(adapter.getMessageConverters(),
                springContext.getBean("mvcContentNegotiationManager", ContentNegotiationManager.class));

        List<HandlerMethodReturnValueHandler> handlers = new ArrayList<>(adapter.getReturnValueHandlers());
        handlers.remove(handler);
        handlers.add(0, handler);
        adapter.setReturnValueHandlers(handlers);
    }
}
