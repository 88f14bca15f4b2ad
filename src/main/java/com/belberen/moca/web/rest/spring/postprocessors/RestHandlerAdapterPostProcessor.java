/*
 * Fetches the RequestMappingHandlerAdapter bean and copies its current argument resolvers and
 * return value handlers into new lists. It inserts the REST beans at the front of those lists and
 * hands them back to the adapter. The adapter must already have built its lists, because the
 * copies are taken from them. Each call inserts the beans again.
 */
package com.belberen.moca.web.rest.spring.postprocessors;

import com.belberen.moca.servlet.spring.postprocessors.ApplicationContextPostProcessor;
import com.belberen.moca.web.rest.spring.argumentresolvers.RequestContextMethodArgumentResolver;
import com.belberen.moca.web.rest.spring.argumentresolvers.UriParameterManagerMethodArgumentResolver;
import com.belberen.moca.web.rest.spring.returnvaluehandlers.WebResourceReturnValueHandler;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.HandlerMethodReturnValueHandler;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;

/**
 * Puts the REST tier's argument resolvers (RequestContext, UriParameterManager) and the
 * WebResourceReturnValueHandler first among the handler adapter's resolvers and handlers, so
 * they are asked before Spring's catch-all model attribute ones.
 */
public class RestHandlerAdapterPostProcessor implements ApplicationContextPostProcessor {

    @Override
    public void postProcess(ApplicationContext springContext) {
        RequestMappingHandlerAdapter adapter = springContext.getBean(RequestMappingHandlerAdapter.class);

        // A new ArrayList is made so that it can be inserted into, whatever kind of list the
        // adapter returned.
        List<HandlerMethodArgumentResolver> resolvers = new ArrayList<>(adapter.getArgumentResolvers());
        // Index 0, so the RequestContext resolver is asked before every resolver the adapter
        // already had.
        resolvers.add(0, springContext.getBean(RequestContextMethodArgumentResolver.class));
        // Index 1, right after the RequestContext resolver. The adapter's own resolvers keep their
        // order, two places further down.
        resolvers.add(1, springContext.getBean(UriParameterManagerMethodArgumentResolver.class));
        // Replaces the adapter's whole resolver list with the copy that has the inserted beans.
        adapter.setArgumentResolvers(resolvers);

        List<HandlerMethodReturnValueHandler> handlers = new ArrayList<>(adapter.getReturnValueHandlers());
        // At the front, so web resource return values reach this handler before any of the
        // adapter's existing handlers.
        handlers.add(0, springContext.getBean(WebResourceReturnValueHandler.class));
        adapter.setReturnValueHandlers(handlers);
    }
}
