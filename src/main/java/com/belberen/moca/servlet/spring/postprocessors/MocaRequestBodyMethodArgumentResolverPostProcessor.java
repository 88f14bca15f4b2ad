/*
 * Rebuilds the handler adapter's argument resolver list with the MOCA body resolver placed ahead
 * of Spring's body processor, and hands that processor to it as its delegate.
 */
package com.belberen.moca.servlet.spring.postprocessors;

import com.belberen.moca.servlet.spring.argumentresolvers.MocaRequestBodyMethodArgumentResolver;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;
import org.springframework.web.servlet.mvc.method.annotation.RequestResponseBodyMethodProcessor;

/**
 * Puts the mocaRequestBodyMethodArgumentResolver among the handler adapter's argument resolvers
 * just before Spring's {@code @RequestBody} resolver, which it reads the bodies through.
 */
public class MocaRequestBodyMethodArgumentResolverPostProcessor implements ApplicationContextPostProcessor {

    @Override
    public void postProcess(ApplicationContext springContext) {
        RequestMappingHandlerAdapter adapter = springContext.getBean(RequestMappingHandlerAdapter.class);
        MocaRequestBodyMethodArgumentResolver resolver = springContext.getBean(
                "mocaRequestBodyMethodArgumentResolver", MocaRequestBodyMethodArgumentResolver.class);

        List<HandlerMethodArgumentResolver> resolvers = new ArrayList<>(adapter.getArgumentResolvers());
        // Removing it first means a second run moves it instead of adding a duplicate.
        resolvers.remove(resolver);
        int index = 0;
        // Finds the first body processor: for [A, B, processor, C] the index ends at 2 and the
        // list becomes [A, B, resolver, processor, C].
        while (index < resolvers.size() && !(resolvers.get(index) instanceof RequestResponseBodyMethodProcessor)) {
            index++;
        }
        // With no body processor the index equals the size: no delegate is set and the resolver
        // goes last.
        if (index < resolvers.size()) {
            resolver.setDelegate(resolvers.get(index));
        }
        resolvers.add(index, resolver);
        adapter.setArgumentResolvers(resolvers);
    }
}
