package com.belberen.moca.servlet.spring.postprocessors;

import com.belberen.moca.servlet.spring.returnvaluehandlers.MocaReturnValueHandler;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.web.accept.ContentNegotiationManager;
import org.springframework.web.method.support.HandlerMethodReturnValueHandler;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;
import org.springframework.web.servlet.mvc.method.annotation.RequestResponseBodyMethodProcessor;

/**
 * Gives the mocaReturnValueHandler the handler adapter's message converters and puts it among
 * the adapter's return value handlers just before Spring's {@code @ResponseBody} handler, so the
 * handlers of model, view and HttpEntity return values keep their turn.
 */
public class MocaReturnValueHandlerPostProcessor implements ApplicationContextPostProcessor {

    @Override
    public void postProcess(ApplicationContext springContext) {
        RequestMappingHandlerAdapter adapter = springContext.getBean(RequestMappingHandlerAdapter.class);
        MocaReturnValueHandler handler =
                springContext.getBean("mocaReturnValueHandler", MocaReturnValueHandler.class);
        // The converters must be set before the handler is listed: supportsReturnType throws until
        // they are.
        handler.setMessageConverters(adapter.getMessageConverters(),
                springContext.getBean("mvcContentNegotiationManager", ContentNegotiationManager.class));

        List<HandlerMethodReturnValueHandler> handlers = new ArrayList<>(adapter.getReturnValueHandlers());
        // Removed first, so a second run does not list the handler twice.
        handlers.remove(handler);
        int index = 0;
        while (index < handlers.size() && !(handlers.get(index) instanceof RequestResponseBodyMethodProcessor)) {
            index++;
        }
        // Placed before the @ResponseBody handler so that methods returning a body reach this
        // handler first. Without that handler, index equals size and it goes last.
        handlers.add(index, handler);
        adapter.setReturnValueHandlers(handlers);
    }
}
